package chrono.mixin.client;

import chrono.mixin.client.access.ParticlePositionAccessor;
import chrono.time.ChronoTickrate;
import chrono.time.TimeFreezeHelper;

import java.util.Map;
import java.util.Queue;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleRenderType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ParticleEngine.class)
public abstract class ParticleFreezeMixin {

    /**
     * Every particle, grouped by render type.
     */
    @Shadow @Final private Map<ParticleRenderType, Queue<Particle>> f_107289_;

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void chrono$gateParticleLogic(CallbackInfo ci) {
        // Nested extra ticks must run normally, not be frozen or recounted.
        if (chrono$insideExtraTick) return;
        if (TimeFreezeHelper.isClientTimePaused()) {
            // Freeze motion but keep oldX/oldY/oldZ in sync with x/y/z so
            // the interpolated position at render time stays where the
            // particle was when the pause started.
            for (Queue<Particle> layer : f_107289_.values()) {
                for (Particle particle : layer) {
                    ParticlePositionAccessor pos =
                        (ParticlePositionAccessor) (Object) particle;
                    pos.chrono$setXOld(pos.chrono$getX());
                    pos.chrono$setYOld(pos.chrono$getY());
                    pos.chrono$setZOld(pos.chrono$getZ());
                }
            }
            // Cancels only after syncing old positions, otherwise paused particles would render
            // between two frames.
            ci.cancel();
        }
        // Slow mode (tickrate below 20) is handled per-particle by
        // {@link ParticleSlowMixin}.
    }

    // Extra ticks for tickrate > 20.
    //
    // Uses a per-frame fractional accumulator so tickrate 24.0 →
    // particles advance 20% faster (6 ticks per 5 frames = 24 ticks
    // virtual time).
    //
    // The re-entry flag keeps the extra tick() calls from triggering
    // this handler again.
    private static float chrono$particleAccumulator = 0.0f;
    /**
     * Guards nested tick() calls from the RETURN handler.
     */
    private static boolean chrono$insideExtraTick = false;

    @Inject(method = "tick()V", at = @At("RETURN"))
    private void chrono$extraParticleTicks(CallbackInfo ci) {
        if (chrono$insideExtraTick) return;
        if (TimeFreezeHelper.isClientTimePaused()) return;
        // A scaled timer already delivers the extra ticks.
        if (ChronoTickrate.isClientGameTimerScaled()) return;
        float tickrate = ChronoTickrate.getEffectiveClientTickrate();
        // Within float noise of 20 adds no extra ticks.
        if (tickrate <= 20.0001f) return;
        // Bank the fractional part for this frame. dtFrac = 24/20 = 1.2
        // gives whole=1, frac=0.2. We re-call tick() (whole-1) times
        // plus one more when the accumulated frac crosses 1.
        float dtFrac = tickrate / 20.0f;
        int whole = (int) dtFrac;
        float fracAcc = dtFrac - whole;
        chrono$particleAccumulator += fracAcc;
        int extra = whole - 1; // baseline — we already got one tick from normal flow
        if (chrono$particleAccumulator >= 1.0f) {
            extra++;
            chrono$particleAccumulator -= 1.0f;
        }
        // Zero means this frame's accumulated fraction was not yet enough for an extra tick.
        if (extra <= 0) return;
        chrono$insideExtraTick = true;
        try {
            for (int i = 0; i < extra; i++) {
                ((ParticleEngine) (Object) this).m_107388_();
            }
        } finally {
            // Always cleared, even if a particle tick throws.
            chrono$insideExtraTick = false;
        }
    }

    // Renderer side freeze: the first float argument (partialTick) of
    // the render methods is rewritten to zero while time is paused.
    @ModifyVariable(
        method = "render*",
        at = @At("HEAD"),
        ordinal = 0,
        argsOnly = true
    )
    private float chrono$freezeParticleInterpolation(float partialTick) {
        // A partial tick of 0 renders each particle at its synced old position.
        return TimeFreezeHelper.isClientTimePaused() ? 0.0f : partialTick;
    }
}
