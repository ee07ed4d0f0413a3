/*
 * After each of Entity's lerpTo, absMoveTo and moveTo overloads returns, chrono$pinIfFrozen checks
 * ChronoTickrate to decide whether the entity is held. If it is, the method overwrites f_19790_,
 * f_19791_, f_19792_, f_19854_, f_19855_, f_19856_, f_19859_ and f_19860_ with what m_20185_,
 * m_20186_, m_20189_, m_146908_ and m_146909_ return. Running at RETURN means the values the
 * original method just stored are the ones copied.
 */
package chrono.mixin.common;

import chrono.time.ChronoTickrate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 1100, above the Mixin default of 1000, sets this mixin's order relative to others
 * targeting Entity.
 */
@Mixin(value = Entity.class, priority = 1100)
public abstract class EntityLerpPauseMixin {

    /**
     * All seven injectors only forward to chrono$pinIfFrozen; another movement target needs just
     * one more RETURN injector of this shape.
     */
    @Inject(method = "lerpTo(DDDFFIZ)V", at = @At("RETURN"))
    private void chrono$pinOldAfterLerpTo(double x, double y, double z, float yRot, float xRot, int lerpSteps, boolean teleport, CallbackInfo ci) {
        chrono$pinIfFrozen();
    }

    @Inject(method = "absMoveTo(DDDFF)V", at = @At("RETURN"))
    private void chrono$pinOldAfterAbsMoveToFull(double x, double y, double z, float yRot, float xRot, CallbackInfo ci) {
        chrono$pinIfFrozen();
    }

    @Inject(method = "absMoveTo(DDD)V", at = @At("RETURN"))
    private void chrono$pinOldAfterAbsMoveToShort(double x, double y, double z, CallbackInfo ci) {
        chrono$pinIfFrozen();
    }

    @Inject(method = "moveTo(DDD)V", at = @At("RETURN"))
    private void chrono$pinOldAfterMoveToXyz(double x, double y, double z, CallbackInfo ci) {
        chrono$pinIfFrozen();
    }

    @Inject(method = "moveTo(DDDFF)V", at = @At("RETURN"))
    private void chrono$pinOldAfterMoveToXyzRot(double x, double y, double z, float yRot, float xRot, CallbackInfo ci) {
        chrono$pinIfFrozen();
    }

    @Inject(method = "moveTo(Lnet/minecraft/world/phys/Vec3;)V", at = @At("RETURN"))
    private void chrono$pinOldAfterMoveToVec3(Vec3 vec, CallbackInfo ci) {
        chrono$pinIfFrozen();
    }

    @Inject(method = "moveTo(Lnet/minecraft/core/BlockPos;FF)V", at = @At("RETURN"))
    private void chrono$pinOldAfterMoveToBlockPos(BlockPos pos, float yRot, float xRot, CallbackInfo ci) {
        chrono$pinIfFrozen();
    }

    private void chrono$pinIfFrozen() {
        Entity self = (Entity)(Object)this;
        Level level = self.m_9236_();
        // A null level ends the call before any ChronoTickrate query.
        if (level == null) return;
        boolean globallyPaused  = ChronoTickrate.isPausedFor(self);
        boolean individuallyFrozen = ChronoTickrate.isFreezeTarget(self);
        if (!globallyPaused && !individuallyFrozen) return;
        // An individual freeze pins the entity even when whitelisted; the whitelist only exempts
        // entities held by the general pause. Example: paused, not frozen and whitelisted returns
        // here, while frozen pins regardless. f_46443_ selects the client or server whitelist,
        // keyed by m_20148_.
        if (!individuallyFrozen) {
            boolean whitelisted = level.f_46443_
                ? ChronoTickrate.isWhitelistedClient(self.m_20148_())
                : ChronoTickrate.isWhitelistedServer(self.m_20148_());
            if (whitelisted) return;
        }
        // The two groups are fed by the same three getters, so afterwards both hold equal values.
        self.f_19790_ = self.m_20185_();
        self.f_19791_ = self.m_20186_();
        self.f_19792_ = self.m_20189_();
        self.f_19854_ = self.m_20185_();
        self.f_19855_ = self.m_20186_();
        self.f_19856_ = self.m_20189_();
        self.f_19859_  = self.m_146908_();
        self.f_19860_   = self.m_146909_();
    }
}
