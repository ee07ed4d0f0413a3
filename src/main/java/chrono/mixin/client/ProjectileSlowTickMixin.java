package chrono.mixin.client;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Retired per-projectile tick throttle. The mixin stays registered but
 * its HEAD handler is empty.
 */
@Mixin(Entity.class)
public abstract class ProjectileSlowTickMixin {

    /**
     * Registered no-op hook on every entity tick; removing it changes nothing at runtime.
     */
    @Inject(method = "tick()V", at = @At("HEAD"))
    private void chrono$deprecatedNoOp(CallbackInfo ci) {
        // Intentionally empty.
    }
}
