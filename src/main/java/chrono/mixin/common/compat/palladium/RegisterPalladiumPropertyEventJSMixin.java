/*
 * Cancels RegisterPalladiumPropertyEventJS.registerProperty at its head when the event's entity
 * has the type id palladium:custom_projectile and entity.m_9236_().m_5776_() is true, so those
 * registrations never reach that entity. Every other entity registers as before.
 */
package chrono.mixin.common.compat.palladium;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.threetag.palladium.compat.kubejs.RegisterPalladiumPropertyEventJS", remap = false)
public abstract class RegisterPalladiumPropertyEventJSMixin {
    @Shadow
    private Entity entity;

    @Inject(method = "registerProperty", at = @At("HEAD"), cancellable = true)
    private void chrono$skipBulkClientProjectileProperties(String key, String type, Object defaultValue, CallbackInfo ci) {
        // The ResourceLocation is built anew on each call and compared with EntityType.m_20613_ of
        // the entity's m_6095_().
        if (this.entity.m_9236_().m_5776_() && new ResourceLocation("palladium", "custom_projectile").equals(EntityType.m_20613_(this.entity.m_6095_()))) {
            ci.cancel();
        }
    }
}
