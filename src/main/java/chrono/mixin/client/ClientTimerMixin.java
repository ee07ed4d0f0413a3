/*
 * Rewrites the tick count that Timer.advanceTime returns so that client ticks follow the local
 * player's ChronoTickrate rate. Without a player, for a whitelisted player, or at a rate of 20,
 * the vanilla count stands and the mixin only records the time and partial tick. Otherwise it
 * counts ticks from elapsed milliseconds itself. Each call publishes the scaled state through
 * setClientGameTimerScaled, which EntityClientLerpSlowMixin reads.
 */
package chrono.mixin.client;

import chrono.time.ChronoTickrate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Timer;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Timer.class)
public abstract class ClientTimerMixin {
    @Shadow public float f_92518_;
    @Shadow public float f_92519_;

    /**
     * Long.MIN_VALUE means no timestamp has been recorded yet.
     */
    @Unique private long chrono$lastMs = Long.MIN_VALUE;
    @Unique private float chrono$partialTick;
    @Unique private boolean chrono$wasScaled;

    @Inject(method = "advanceTime(J)I", at = @At("RETURN"), cancellable = true)
    private void chrono$advancePlayerClock(long time, CallbackInfoReturnable<Integer> cir) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        float rate = player == null ? 20.0F : ChronoTickrate.getTickrateFor(player);
        // A rate within 0.0001 of 20 counts as unscaled, so tiny float drift does not switch the
        // custom clock on.
        boolean scaled = player != null
                && !ChronoTickrate.isWhitelistedClient(player.m_20148_())
                && Math.abs(rate - 20.0F) >= 0.0001F;
        ChronoTickrate.setClientGameTimerScaled(scaled);

        if (!scaled) {
            chrono$wasScaled = false;
            chrono$lastMs = time;
            chrono$partialTick = f_92518_;
            return;
        }

        // The first scaled call only sets the baseline: it returns 0 ticks and zeroes both
        // shadowed floats, so the first elapsed interval is not measured from a stale unscaled
        // timestamp.
        if (!chrono$wasScaled || chrono$lastMs == Long.MIN_VALUE) {
            chrono$wasScaled = true;
            chrono$lastMs = time;
            chrono$partialTick = 0.0F;
            f_92518_ = 0.0F;
            f_92519_ = 0.0F;
            cir.setReturnValue(0);
            return;
        }

        // Clamping at zero keeps a backwards time value from producing negative ticks.
        long elapsedMs = Math.max(0L, time - chrono$lastMs);
        chrono$lastMs = time;

        // Worked example: at a rate of 10, msPerTick is 100. With 250 ms elapsed, f_92519_ is 2.5.
        // Added to a leftover of 0.8 that makes 3.3, so 3 ticks are returned and 0.3 becomes
        // f_92518_.
        float msPerTick = 1000.0F / rate;
        f_92519_ = elapsedMs / msPerTick;
        chrono$partialTick += f_92519_;
        int ticks = (int) chrono$partialTick;
        chrono$partialTick -= ticks;
        f_92518_ = chrono$partialTick;
        cir.setReturnValue(ticks);
    }
}
