/*
 * Holds a frozen or paused LivingEntity after lerpTo and lerpHeadTo return, with the same pause,
 * freeze and whitelist decision used for Entity movement. Besides the Entity fields, it copies
 * f_20883_ into f_20884_ and f_20885_ into f_20886_, and it zeroes the shadowed counters f_20903_
 * and f_20934_.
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
public abstract class LivingEntityLerpPauseMixin {

    @Shadow protected int f_20903_;
    @Shadow protected int f_20934_;

    @Inject(method = "lerpTo(DDDFFIZ)V", at = @At("RETURN"))
    private void chrono$pinOldAfterLivingLerpTo(double x, double y, double z, float yRot, float xRot, int lerpSteps, boolean teleport, CallbackInfo ci) {
        chrono$pinIfFrozen();
    }

    @Inject(method = "lerpHeadTo(FI)V", at = @At("RETURN"))
    private void chrono$pinOldAfterLerpHeadTo(float yHeadRot, int lerpHeadSteps, CallbackInfo ci) {
        chrono$pinIfFrozen();
    }

    private void chrono$pinIfFrozen() {
        LivingEntity self = (LivingEntity)(Object)this;
        Level level = self.m_9236_();
        if (level == null) return;
        boolean globallyPaused  = ChronoTickrate.isPausedFor(self);
        boolean individuallyFrozen = ChronoTickrate.isFreezeTarget(self);
        if (!globallyPaused && !individuallyFrozen) return;
        // As in EntityLerpPauseMixin, an individual freeze overrides the whitelist.
        if (!individuallyFrozen) {
            boolean whitelisted = level.f_46443_
                ? ChronoTickrate.isWhitelistedClient(self.m_20148_())
                : ChronoTickrate.isWhitelistedServer(self.m_20148_());
            if (whitelisted) return;
        }
        // The cast reaches the Entity fields, which are written exactly as in
        // EntityLerpPauseMixin.
        Entity e = (Entity)(Object)self;
        e.f_19790_ = e.m_20185_();
        e.f_19791_ = e.m_20186_();
        e.f_19792_ = e.m_20189_();
        e.f_19854_ = e.m_20185_();
        e.f_19855_ = e.m_20186_();
        e.f_19856_ = e.m_20189_();
        e.f_19859_  = e.m_146908_();
        e.f_19860_   = e.m_146909_();
        self.f_20884_ = self.f_20883_;
        self.f_20886_ = self.f_20885_;
        // These are zeroed after the original method has run, so any value it stored in them is
        // discarded.
        f_20903_ = 0;
        f_20934_ = 0;
    }
}
