/*
 * Ties the client world renderer's per-tick work and weather drawing to the client tickrate and
 * pause state. While time is paused, tick and tickRain are cancelled. Below tickrate 20, a shared
 * static accumulator lets only a fraction of tickRain calls run; above 20, the RETURN handler
 * re-runs tickRain extra times under a re-entry flag. Rain and snow drawing reads a static virtual
 * phase, advanced from real frame time at HEAD, in place of both the integer ticks field and
 * partialTick.
 */
package chrono.mixin.client;

import chrono.time.ChronoTickrate;
import chrono.time.TimeFreezeHelper;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelRenderer.class, priority = 1100)
public abstract class LevelRendererFreezeMixin {

    @ModifyVariable(method = "renderEntity(Lnet/minecraft/world/entity/Entity;DDDFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;)V",
                    at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float chrono$freezeEntityWorldInterpolation(float partialTick, Entity entity) {
        // A partialTick of 0 pins the interpolation to its start point, so a frozen entity is
        // drawn at the same spot every frame instead of sliding.
        return TimeFreezeHelper.shouldFreezeEntity(entity) ? 0.0f : partialTick;
    }

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void chrono$freezeLevelRendererTick(CallbackInfo ci) {
        if (TimeFreezeHelper.isClientTimePaused()) {
            ci.cancel();
        }
    }

    // ---- tickRain throttle ----------------------------------------
    //
    // When the local client tickrate is below 20 we drop the
    // tickRain call on most frames using an accumulator. When the
    // local tickrate is above 20 we run the method extra times.

    private static float chrono$rainTickAccumulator = 0.0f;
    /**
     * Static, so the accumulator and flag are shared by every LevelRenderer instance; the flag is
     * true only while the extra-tick loop runs.
     */
    private static boolean chrono$insideExtraRainTick = false;

    @Inject(method = "tickRain(Lnet/minecraft/client/Camera;)V",
            at = @At("HEAD"), cancellable = true)
    private void chrono$freezeTickRain(Camera camera, CallbackInfo ci) {
        if (chrono$insideExtraRainTick) return;
        if (TimeFreezeHelper.isClientTimePaused()) {
            ci.cancel();
            return;
        }
        if (ChronoTickrate.isClientGameTimerScaled()) {
            return;
        }
        float tickrate = ChronoTickrate.getEffectiveClientTickrate();
        if (tickrate >= 19.9999f) return;
        // Example: tickrate 5 adds 0.25 per call, so one call in four crosses 1.0 and runs, and
        // the other three are cancelled.
        chrono$rainTickAccumulator += tickrate / 20.0f;
        if (chrono$rainTickAccumulator >= 1.0f) {
            chrono$rainTickAccumulator -= 1.0f;
            return;
        }
        ci.cancel();
    }

    @Inject(method = "tickRain(Lnet/minecraft/client/Camera;)V",
            at = @At("RETURN"))
    private void chrono$extraTickRain(Camera camera, CallbackInfo ci) {
        if (chrono$insideExtraRainTick) return;
        if (TimeFreezeHelper.isClientTimePaused()) return;
        if (ChronoTickrate.isClientGameTimerScaled()) return;
        float tickrate = ChronoTickrate.getEffectiveClientTickrate();
        // Example: tickrate 30 gives dtFrac 1.5 and whole 1, so extra starts at 0 and gains one on
        // every second call as the 0.5 fractions add up, giving 3 tickRain runs per 2 calls.
        if (tickrate <= 20.0001f) return;
        float dtFrac = tickrate / 20.0f;
        int whole = (int) dtFrac;
        float fracAcc = dtFrac - whole;
        chrono$rainTickAccumulator += fracAcc;
        int extra = whole - 1;
        if (chrono$rainTickAccumulator >= 1.0f) {
            extra++;
            chrono$rainTickAccumulator -= 1.0f;
        }
        if (extra <= 0) return;
        chrono$insideExtraRainTick = true;
        try {
            for (int i = 0; i < extra; i++) {
                // Re-invoke tickRain; the re-entry flag keeps these calls
                // out of the throttle above.
                ((LevelRendererFreezeMixin) (Object) this).m_109693_(camera);
            }
        } finally {
            // Cleared in finally so an exception from tickRain cannot leave the throttle bypassed
            // for good.
            chrono$insideExtraRainTick = false;
        }
    }

    @Shadow
    protected abstract void m_109693_(Camera camera);

    // ---- rain phase virtualisation --------------------------------
    //
    // Replace the integer tick counter used by renderSnowAndRain with
    // a fractional phase driven by real frame delta and the local
    // tickrate, advancing at half the local tickrate.

    private static final double SLOW_BOOST = 0.5;

    private static double chrono$virtualRainPhase = 0.0;
    private static long chrono$lastAdvanceNanos = 0L;

    @Shadow
    private int f_109477_;

    /**
     * Caps one frame's real delta, so a stall or long frame advances the rain by at most 0.25 s
     * worth of ticks.
     */
    private static final double MAX_REAL_DELTA_SEC = 0.25;

    @Inject(method = "renderSnowAndRain(Lnet/minecraft/client/renderer/LightTexture;FDDD)V",
            at = @At("HEAD"))
    private void chrono$advanceVirtualRainPhase(LightTexture lightTex, float partialTick,
                                                double camX, double camY, double camZ,
                                                CallbackInfo ci) {
        long now = System.nanoTime();
        if (chrono$lastAdvanceNanos == 0L) {
            chrono$lastAdvanceNanos = now;
            return;
        }
        double deltaSec = (now - chrono$lastAdvanceNanos) / 1.0e9;
        chrono$lastAdvanceNanos = now;

        // The timestamp moves on before the pause check, so time spent paused is never added on
        // resume.
        if (TimeFreezeHelper.isClientTimePaused()) return;
        if (deltaSec <= 0.0) return;
        if (deltaSec > MAX_REAL_DELTA_SEC) deltaSec = MAX_REAL_DELTA_SEC;

        float tickrate = ChronoTickrate.getEffectiveClientTickrate();
        // Example: a 1/60 s frame at tickrate 20 advances the phase by 20/60 × 0.5 ≈ 0.167 ticks.
        double advance = deltaSec * tickrate * SLOW_BOOST;
        chrono$virtualRainPhase += advance;
        // Past 1e9 the phase is reduced modulo 32768, which keeps double precision for the
        // fractional part; the integer value read from it then drops by a multiple of 32768.
        if (chrono$virtualRainPhase > 1.0e9) {
            chrono$virtualRainPhase -= 32768.0 * Math.floor(chrono$virtualRainPhase / 32768.0);
        }
    }

    @Redirect(method = "renderSnowAndRain(Lnet/minecraft/client/renderer/LightTexture;FDDD)V",
              at = @At(value = "FIELD",
                       target = "Lnet/minecraft/client/renderer/LevelRenderer;ticks:I",
                       opcode = org.objectweb.asm.Opcodes.GETFIELD))
    private int chrono$virtualTicksGetter(LevelRenderer self) {
        // Every read of ticks inside renderSnowAndRain sees the floored virtual phase instead of
        // the real counter.
        return (int) Math.floor(chrono$virtualRainPhase);
    }

    @ModifyVariable(method = "renderSnowAndRain(Lnet/minecraft/client/renderer/LightTexture;FDDD)V",
                    at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private float chrono$rewritePartialTick(float partialTick) {
        if (TimeFreezeHelper.isClientTimePaused()) return 0.0f;
        // The phase's fractional part replaces partialTick, so ticks plus partialTick together
        // equal the virtual phase.
        double frac = chrono$virtualRainPhase - Math.floor(chrono$virtualRainPhase);
        return (float) frac;
    }
}
