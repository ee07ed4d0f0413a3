/*
 * While client time is paused, LightTexture's per-tick update is cancelled at HEAD, so whatever it
 * updates each tick holds its last value until the pause ends.
 */
package chrono.mixin.client;

import chrono.time.TimeFreezeHelper;

import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LightTexture.class)
public abstract class LightTextureFreezeMixin {

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void chrono$freezeLightTextureTick(CallbackInfo ci) {
        if (TimeFreezeHelper.isClientTimePaused()) {
            ci.cancel();
        }
    }
}
