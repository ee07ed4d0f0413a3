/*
 * Skips LocalPlayer's hurtTo at HEAD whenever
 * HealthFeedbackSuppressor.consumeHealthClampSuppression returns true for this player, so that
 * call produces none of its vanilla effects; the check runs on every hurtTo.
 */
package chrono.mixin.client;

import chrono.client.HealthFeedbackSuppressor;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
public class LocalPlayerHealthFeedbackMixin {

    @Inject(method = "hurtTo", at = @At("HEAD"), cancellable = true)
    private void chrono$cancelNonDamageHealthFeedback(float health, CallbackInfo ci) {
        if (HealthFeedbackSuppressor.consumeHealthClampSuppression((LocalPlayer) (Object) this)) {
            ci.cancel();
        }
    }
}
