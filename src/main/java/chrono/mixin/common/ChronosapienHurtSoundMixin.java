package chrono.mixin.common;

import chrono.compat.PalladiumIntegration;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Priority 1100 is above the default 1000.
 */
@Mixin(value = LivingEntity.class, priority = 1100)
public class ChronosapienHurtSoundMixin {

    /**
     * A player with a Chronosapien power has no hurt sound, regardless of damage source.
     */
    @Inject(method = "getHurtSound", at = @At("HEAD"), cancellable = true)
    private void chrono$getHurtSound(DamageSource source, CallbackInfoReturnable<SoundEvent> cir) {
        LivingEntity self = (LivingEntity)(Object)this;
        // Either of the two powers counts; entities that are not players are never affected.
        if (self instanceof Player player && chrono$isChronosapien(player)) {
            // A null SoundEvent is returned as the hurt sound in place of the usual one.
            cir.setReturnValue(null);
        }
    }

    /**
     * Player overrides getHurtSound, so the sound fetched while handling a damage event is cleared here.
     */
    @ModifyVariable(method = "handleDamageEvent", at = @At("STORE"))
    private SoundEvent chrono$handleDamageEventSound(SoundEvent sound) {
        LivingEntity self = (LivingEntity)(Object)this;
        if (self instanceof Player player && chrono$isChronosapien(player)) {
            return null;
        }
        return sound;
    }

    /**
     * Cancels {@link LivingEntity#playHurtSound} entirely for a Chronosapien player so no
     * hurt sound is played at all.
     */
    @Inject(method = "playHurtSound", at = @At("HEAD"), cancellable = true)
    private void chrono$playHurtSound(DamageSource source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity)(Object)this;
        if (self instanceof Player player && chrono$isChronosapien(player)) {
            ci.cancel();
        }
    }

    private static boolean chrono$isChronosapien(Player player) {
        return PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien")
                || PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien_upgrade");
    }
}
