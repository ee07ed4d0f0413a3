package chrono.mixin.client;

import chrono.time.ChronoTickrate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Covers the {@link LivingEntity} variant of {@code lerpTo}:
 * {@code (DDDFFIZ)V}. Also covers {@code lerpHeadTo} which smooths the
 * head yaw/pitch independently.
 *
 * <p>While the client tickrate is below 20, {@code lerpSteps} is
 * stretched by {@code 20 / effectiveTickrate} so each lerp spans a
 * slowed tick.</p>
 *
 * <p>Players, immune entities, and paused or freeze-target entities
 * keep their original step count.</p>
 */
@Mixin(LivingEntity.class)
public abstract class LivingLerpStretchSlowMixin {

    /**
     * Stretches body interpolation steps when the client runs slower than 20 ticks per second.
     */
    @ModifyVariable(method = "lerpTo(DDDFFIZ)V",
                    at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int chrono$stretchLivingBodyLerpSteps(int originalSteps) {
        return chrono$computeStretched(originalSteps);
    }

    /**
     * Head rotation is lerped separately, so it gets the same stretch to stay in step with the
     * body.
     */
    @ModifyVariable(method = "lerpHeadTo(FI)V",
                    at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int chrono$stretchLivingHeadLerpSteps(int originalSteps) {
        return chrono$computeStretched(originalSteps);
    }

    /**
     * Returns a count never below the original; non-positive counts pass through untouched.
     */
    private int chrono$computeStretched(int originalSteps) {
        if (originalSteps <= 0) return originalSteps;
        Entity self = (Entity) (Object) this;
        if (self instanceof Player) return originalSteps;
        Level level = self.m_9236_();
        // Only client levels qualify, so server-side movement timing is unchanged.
        if (level == null || !level.f_46443_) return originalSteps;
        if (ChronoTickrate.isImmuneEntity(self)) return originalSteps;
        if (ChronoTickrate.isPausedFor(self) || ChronoTickrate.isFreezeTarget(self)) {
            return originalSteps;
        }
        // A scaled client timer already slows interpolation, so stretching would compound it.
        if (ChronoTickrate.isClientGameTimerScaled()) {
            return originalSteps;
        }
        float tickrate = ChronoTickrate.getEffectiveClientTickrate();
        // Values within float noise of 20 count as normal speed.
        if (tickrate >= 19.9999f) return originalSteps;
        float factor = 20.0f / tickrate;
        // Example: 3 steps at tickrate 5 gives factor 4.0 and 12 steps.
        int stretched = Math.round(originalSteps * factor);
        return Math.max(originalSteps, stretched);
    }
}
