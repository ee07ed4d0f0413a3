/*
 * Swaps the render type chosen by a living entity's renderer for a frozen variant, built from the
 * same texture and translucency flag, once the vanilla choice is known.
 */
package chrono.mixin.client;

import chrono.entity.render.FrozenRenderHelper;
import chrono.entity.render.FrozenRenderTypes;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityFrozenRendererMixin<T extends LivingEntity> {

    @Inject(method = "getRenderType", at = @At("RETURN"), cancellable = true)
    private void chrono$replaceFrozenLivingRenderType(T livingEntity,
                                                      boolean bodyVisible,
                                                      boolean translucent,
                                                      boolean glowing,
                                                      CallbackInfoReturnable<RenderType> cir) {
        RenderType original = cir.getReturnValue();
        // A null result or a hidden body leaves no body draw to restyle, so the vanilla value
        // stands.
        if (original == null || !bodyVisible) return;
        if (!FrozenRenderHelper.shouldUseFrozenMainTintRenderType(livingEntity)) return;
        // Falls back to the vanilla type until the frozen gray shader is ready, so no frozen type
        // is built without it.
        if (!FrozenRenderTypes.isFrozenEntityGrayShaderReady()) return;

        ResourceLocation texture = ((LivingEntityRenderer) (Object) this).m_5478_(livingEntity);
        cir.setReturnValue(FrozenRenderTypes.frozenLivingEntity(texture, translucent));
    }
}
