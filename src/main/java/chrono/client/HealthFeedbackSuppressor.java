/*
 * Arms a one-shot deadline on the local player's f_19797_ counter; the first
 * consumeHealthClampSuppression call for that player before it passes zeroes f_20916_ and
 * f_20917_, clears the deadline and returns true.
 */
package chrono.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public final class HealthFeedbackSuppressor {
    private static int suppressUntilTick;

    private HealthFeedbackSuppressor() {}

    public static void suppressNextHealthClamp(int ticks) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            suppressUntilTick = Math.max(suppressUntilTick, ticks);
            return;
        }
        // Example: counter 100 plus 5 ticks gives deadline 105; Math.max means a shorter request
        // never pulls an armed deadline earlier.
        suppressUntilTick = Math.max(suppressUntilTick, player.f_19797_ + ticks);
    }

    public static boolean consumeHealthClampSuppression(Player player) {
        if (player == null || player != Minecraft.m_91087_().f_91074_) return false;
        if (suppressUntilTick <= 0) return false;
        if (player.f_19797_ > suppressUntilTick) {
            suppressUntilTick = 0;
            return false;
        }
        suppressUntilTick = 0;
        player.f_20916_ = 0;
        player.f_20917_ = 0;
        return true;
    }
}
