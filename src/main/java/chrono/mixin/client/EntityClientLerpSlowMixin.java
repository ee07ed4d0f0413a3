/*
 * Slows client-side movement of non-living entities to match a reduced client tick rate. The
 * lerpTo hook drops the update for freeze targets and paused non-immune entities. When the rate is
 * below 20 and ClientTimerMixin is not scaling the timer, it stores the target and a stretched
 * step count. The tick hook then moves the entity toward that target one step per tick.
 */
package chrono.mixin.client;

import chrono.time.ChronoProjectileGate;
import chrono.time.ChronoTickrate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityClientLerpSlowMixin {
    /**
     * The stored target and the remaining step count carry a stretched lerp from lerpTo to the
     * later tick calls; a step count of 0 means there is nothing to replay.
     */
    @Unique private double chrono$packetLerpTargetX;
    @Unique private double chrono$packetLerpTargetY;
    @Unique private double chrono$packetLerpTargetZ;
    @Unique private int chrono$packetLerpSteps;

    @Inject(method = "lerpTo(DDDFFIZ)V", at = @At("HEAD"), cancellable = true)
    private void chrono$interceptLerpTo(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport, CallbackInfo ci) {
        Entity self = (Entity)(Object)this;
        // Living entities and players keep the vanilla lerp.
        if (self instanceof LivingEntity) return;
        if (self instanceof Player) return;
        Level level = self.m_9236_();
        // The hook returns early unless the level exists and its f_46443_ flag is set, so the
        // interception only happens on that side.
        if (level == null || !level.f_46443_) return;

        // Freeze targets drop the incoming lerp, even if they would otherwise be immune.
        if (ChronoTickrate.isFreezeTarget(self)) {
            // Clearing the step count stops the tick hook from finishing an earlier stretched lerp
            // while the entity is frozen.
            chrono$packetLerpSteps = 0;
            ChronoProjectileGate.abortLerp(self);
            self.m_146867_();
            ci.cancel();
            return;
        }

        if (ChronoTickrate.isImmuneEntity(self)) return;
        if (ChronoTickrate.isPausedFor(self)) {
            chrono$packetLerpSteps = 0;
            ChronoProjectileGate.abortLerp(self);
            self.m_146867_();
            ci.cancel();
            return;
        }
        // In scaled-timer mode ClientTimerMixin already slows the tick count, so the vanilla lerp
        // is left in place here.
        if (ChronoTickrate.isClientGameTimerScaled()) return;
        float rate = ChronoTickrate.getEffectiveClientTickrate();
        if (rate >= 19.9999F) return;
        // Spread the lerp over more ticks to match the slowed tick rate.
        float stretch = 20.0F / rate;
        // Worked example: 3 steps at a rate of 5 give a stretch of 4, so 12 steps. At a rate of
        // 19, 3 × 1.0526 rounds to 3. The max keeps at least one step when steps is 0.
        int stretched = Math.max(1, Math.round(steps * stretch));
        this.chrono$packetLerpTargetX = x;
        this.chrono$packetLerpTargetY = y;
        this.chrono$packetLerpTargetZ = z;
        this.chrono$packetLerpSteps = stretched;
        // The rotation is applied at once through m_146922_ and m_146926_; only the position is
        // spread over the stretched steps.
        self.m_146922_(yaw);
        self.m_146926_(pitch);
        // Cancelling means vanilla never receives this update, so the stored target is the only
        // motion source until it runs out.
        ci.cancel();
    }

    @Inject(method = "tick()V", at = @At("HEAD"))
    private void chrono$onTickHead(CallbackInfo ci) {
        Entity self = (Entity)(Object)this;
        if (self instanceof LivingEntity) return;
        if (self instanceof Player) return;
        Level level = self.m_9236_();
        if (level == null || !level.f_46443_) return;
        // While paused, any remaining stretched steps are thrown away instead of waiting for the
        // pause to end.
        if (ChronoTickrate.isPausedFor(self)) {
            chrono$packetLerpSteps = 0;
            return;
        }
        if (this.chrono$packetLerpSteps > 0) {
            // Each tick covers 1/steps of the gap between the stored target and the values from
            // m_20185_, m_20186_ and m_20189_. With 6 blocks left over 12 steps, the entity moves
            // 0.5 per tick. Because the gap is measured again each tick, the last step lands
            // exactly on the target, and the new position goes through m_6034_.
            double dx = (this.chrono$packetLerpTargetX - self.m_20185_()) / this.chrono$packetLerpSteps;
            double dy = (this.chrono$packetLerpTargetY - self.m_20186_()) / this.chrono$packetLerpSteps;
            double dz = (this.chrono$packetLerpTargetZ - self.m_20189_()) / this.chrono$packetLerpSteps;
            self.m_6034_(self.m_20185_() + dx, self.m_20186_() + dy, self.m_20189_() + dz);
            this.chrono$packetLerpSteps--;
        }
    }
}
