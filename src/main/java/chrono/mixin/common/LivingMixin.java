package chrono.mixin.common;

import chrono.time.TimeManager;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = {LivingEntity.class, Player.class}, priority = 1100)
public class LivingMixin {

    /**
     * Prevents any living entity (and players) from dying while a rewind is active.
     * Gated on TimeManager.isRewinding() only.
     */
    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void cancelDeathDuringRewind(DamageSource source, CallbackInfo ci) {
        // Death is blocked only while rewinding; the entity survives however it was hurt.
        if (TimeManager.get().isRewinding()) ci.cancel();
    }

    // Nested mixin for Creeper, gated on explosion suppression rather than on the rewind flag.
    @Mixin(value = Creeper.class, priority = 1100)
    public static abstract class CreeperMixin {

        /**
         * Prevents creeper explosions while TimeManager reports explosions as suppressed.
         */
        @Inject(method = "explodeCreeper", at = @At("HEAD"), cancellable = true)
        private void cancelExplosionDuringRewind(CallbackInfo ci) {
            if (TimeManager.get().isExplosionSuppressed()) ci.cancel();
        }
    }
}
