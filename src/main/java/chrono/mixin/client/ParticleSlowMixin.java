package chrono.mixin.client;

import chrono.time.ChronoTickrate;
import chrono.time.TimeFreezeHelper;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Handles slow mode per particle so each one can skip ticks on its own schedule.
 */
@Mixin(Particle.class)
public abstract class ParticleSlowMixin {

    @Shadow protected double f_107212_;
    @Shadow protected double f_107213_;
    @Shadow protected double f_107214_;
    @Shadow protected double f_107209_;
    @Shadow protected double f_107210_;
    @Shadow protected double f_107211_;
    @Shadow protected int f_107225_;

    /**
     * NaN marks a particle whose accumulator has not been seeded yet.
     */
    @Unique private float chrono$tickAccumulator = Float.NaN;

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void chrono$slowGateParticle(CallbackInfo ci) {
        // Keep f_107225_ at least 1.
        if (this.f_107225_ <= 0) this.f_107225_ = 1;
        // Copies current into old position so interpolation stays fixed while paused.
        if (TimeFreezeHelper.isClientTimePaused()) {
            // Client paused: hold everything in place (including x,y,z).
            f_107209_ = f_107212_;
            f_107210_ = f_107213_;
            f_107211_ = f_107214_;
            ci.cancel();
            return;
        }
        // Leave particles alone when the client game timer itself is scaled.
        if (ChronoTickrate.isClientGameTimerScaled()) return;
        float tickrate = ChronoTickrate.getEffectiveClientTickrate();
        // Normal or faster speed lets every tick run; the engine adds faster ticks itself.
        if (tickrate >= 19.9999f) return;

        // Lazy-init accumulator with a dithered seed so particles
        // don't all tick on the same frame. System.nanoTime() low bits
        // give a random-ish value per particle instance.
        if (Float.isNaN(chrono$tickAccumulator)) {
            // Seed in [0, 1) spreads the first real tick across frames.
            chrono$tickAccumulator = (System.nanoTime() & 0xFFFF) / 65536.0f;
        }
        // Example: tickrate 10 adds 0.5, so roughly every second call runs the real tick.
        chrono$tickAccumulator += tickrate / 20.0f;
        if (chrono$tickAccumulator >= 1.0f) {
            // Accumulator overflowed: let the normal tick run this frame.
            chrono$tickAccumulator -= 1.0f;
            // The real tick also handles age and removal, which only advance on these frames.
            return;
        }
        // Skip frame: hold the particle still, old and current position alike, so the interpolated
        // render position stays stable. Only the real ticks move it, one velocity step each, and
        // they run on tickrate / 20 of the frames, which already gives the scaled distance.
        f_107209_ = f_107212_; f_107210_ = f_107213_; f_107211_ = f_107214_;
        // Cancels the real tick so age is not advanced on skipped frames.
        ci.cancel();
    }
}
