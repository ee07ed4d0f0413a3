/*
 * Stretches the interpolation step count given to an entity's lerpTo on the client, so movement
 * smoothing spans a slowed tick rather than a normal one. The injected handler only forwards the
 * argument to the shared computation, which returns the original count whenever an exemption
 * applies.
 */
package chrono.mixin.client;

import chrono.time.ChronoTickrate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Same {@code lerpSteps} stretching idea as
 * {@link LivingLerpStretchSlowMixin} but for the plain {@link Entity}
 * variant of {@code lerpTo}.
 */
@Mixin(Entity.class)
public abstract class LerpStretchSlowMixin {

    @ModifyVariable(method = "lerpTo(DDDFFIZ)V",
                    at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int chrono$stretchEntityLerpSteps(int originalSteps) {
        return chrono$computeStretched(originalSteps);
    }

    private int chrono$computeStretched(int originalSteps) {
        if (originalSteps <= 0) return originalSteps;
        Entity self = (Entity) (Object) this;
        if (self instanceof Player) return originalSteps;
        Level level = self.m_9236_();
        if (level == null || !level.f_46443_) return originalSteps;
        if (ChronoTickrate.isImmuneEntity(self)) return originalSteps;
        if (ChronoTickrate.isPausedFor(self) || ChronoTickrate.isFreezeTarget(self)) {
            return originalSteps;
        }
        if (ChronoTickrate.isClientGameTimerScaled()) {
            return originalSteps;
        }
        float tickrate = ChronoTickrate.getEffectiveClientTickrate();
        // Rates at or above 20, with a margin for float error, need no stretching.
        if (tickrate >= 19.9999f) return originalSteps;
        // At tickrate 10 the factor is 2, so 3 steps become 6; Math.max keeps the result from ever
        // dropping below the original count.
        float factor = 20.0f / tickrate;
        int stretched = Math.round(originalSteps * factor);
        return Math.max(originalSteps, stretched);
    }
}
