/*
 * Cancels Camera.tick() at its start whenever TimeFreezeHelper.shouldFreezeEntity is true for the
 * shadowed f_90551_ field, so the camera keeps its last ticked state for as long as that holds.
 */
package chrono.mixin.client;

import chrono.time.TimeFreezeHelper;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Camera.class, priority = 1100)
public abstract class CameraFreezeMixin {
    @Shadow private Entity f_90551_;

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void chrono$freezeCameraTick(CallbackInfo ci) {
        if (TimeFreezeHelper.shouldFreezeEntity(this.f_90551_)) {
            ci.cancel();
        }
    }
}
