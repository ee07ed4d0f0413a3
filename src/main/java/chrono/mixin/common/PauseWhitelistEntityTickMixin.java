package chrono.mixin.common;

import chrono.time.ChronoTickrate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Entity.class, priority = 1100)
public abstract class PauseWhitelistEntityTickMixin {

    /**
     * Cancelled at HEAD, so Entity's own tick logic never runs for a frozen entity.
     */
    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void chrono$freezeNonWhitelisted(CallbackInfo ci) {
        Entity self = (Entity)(Object)this;
        Level level = self.m_9236_();
        if (level == null) return;
        boolean globallyPaused  = ChronoTickrate.isPausedFor(self);
        boolean individuallyFrozen = ChronoTickrate.isFreezeTarget(self);
        // Same freeze and whitelist rule as the pinning mixins.
        if (!globallyPaused && !individuallyFrozen) return;
        if (!individuallyFrozen) {
            boolean whitelisted = level.f_46443_
                ? ChronoTickrate.isWhitelistedClient(self.m_20148_())
                : ChronoTickrate.isWhitelistedServer(self.m_20148_());
            if (whitelisted) return;
        }
        self.f_19790_  = self.m_20185_();
        self.f_19791_  = self.m_20186_();
        self.f_19792_  = self.m_20189_();
        self.f_19854_  = self.m_20185_();
        self.f_19855_  = self.m_20186_();
        self.f_19856_  = self.m_20189_();
        self.f_19859_   = self.m_146908_();
        self.f_19860_    = self.m_146909_();
        // Velocity is zeroed so no momentum remains when ticking resumes.
        self.m_20256_(Vec3.f_82478_);
        // Cancelling here skips only Entity's own tick body; on the server, ServerLevelFreezeMixin
        // also skips the subclass tick logic that follows the parent call.
        ci.cancel();
    }
}
