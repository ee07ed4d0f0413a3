package chrono.mixin.client;

import chrono.entity.render.FrozenRenderHelper;
import chrono.entity.render.FrozenRenderTypes;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces RenderLayer's static renderColoredCutoutModel for living entities that
 * FrozenRenderHelper selects for the frozen main tint, once the frozen gray shader is ready. The
 * same model is drawn into a buffer from FrozenRenderTypes.frozenLivingEntity, using the caller's
 * texture and colour, and then the original is cancelled. In every other case the original method
 * runs unchanged.
 */
@Mixin(RenderLayer.class)
public abstract class RenderLayerMixin {

    @Inject(
            method = "renderColoredCutoutModel",
            at = @At("HEAD"),
            cancellable = true
    )
    private static <T extends LivingEntity> void chrono$renderFrozenCutoutLayer(
            EntityModel<T> model,
            ResourceLocation textureLocation,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            T livingEntity,
            float red,
            float green,
            float blue,
            CallbackInfo ci
    ) {
        // Both checks must pass, so a shader that is not yet ready falls back to the vanilla
        // cutout draw instead of requesting the frozen render type.
        if (!FrozenRenderHelper.shouldUseFrozenMainTintRenderType(livingEntity)
                || !FrozenRenderTypes.isFrozenEntityGrayShaderReady()) {
            return;
        }

        // 隐身实体回落到原版渲染。
        if (livingEntity.m_20145_()) {
            return;
        }

        // The flag passed here is false, whereas SlimeOuterLayerMixin passes true for the slime's
        // outer layer.
        VertexConsumer vertexConsumer = bufferSource.m_6299_(
                FrozenRenderTypes.frozenLivingEntity(textureLocation, false)
        );
        // Red, green and blue are forwarded from the caller, and alpha is fixed at 1.0.
        model.m_7695_(poseStack, vertexConsumer, packedLight,
                LivingEntityRenderer.m_115338_(livingEntity, 0.0F),
                red, green, blue, 1.0F);
        // Cancelling only after drawing stops the original method from drawing the model a second
        // time.
        ci.cancel();
    }
}
