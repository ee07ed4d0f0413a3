/*
 * Cancels LivingEntity.tick at HEAD for an entity that is individually frozen, or globally paused
 * and not on that side's whitelist. Before cancelling, it copies f_20883_ into f_20884_ and
 * f_20885_ into f_20886_. On the client only, the shadowed counters f_20903_ and f_20934_ are also
 * zeroed.
 */
package chrono.mixin.common;

import chrono.time.ChronoTickrate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LivingEntity.class, priority = 1100)
public abstract class PauseWhitelistLivingTickMixin {

    @Shadow protected int f_20903_;
    @Shadow protected int f_20934_;

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void chrono$drainLerpAndCancel(CallbackInfo ci) {
        Entity self = (Entity)(Object)this;
        Level level = self.m_9236_();
        // A null level leaves the tick running normally.
        if (level == null) return;
        boolean globallyPaused  = ChronoTickrate.isPausedFor(self);
        boolean individuallyFrozen = ChronoTickrate.isFreezeTarget(self);
        if (!globallyPaused && !individuallyFrozen) return;
        if (!individuallyFrozen) {
            boolean whitelisted = level.f_46443_
                ? ChronoTickrate.isWhitelistedClient(self.m_20148_())
                : ChronoTickrate.isWhitelistedServer(self.m_20148_());
            if (whitelisted) return;
        }
        LivingEntity living = (LivingEntity)(Object)this;
        living.f_20884_ = living.f_20883_;
        living.f_20886_  = living.f_20885_;
        // f_46443_ gates the reset, so on the server both counters keep their values while the
        // tick is skipped.
        if (level.f_46443_) { f_20903_ = 0; f_20934_ = 0; }
        ci.cancel();
    }
}
