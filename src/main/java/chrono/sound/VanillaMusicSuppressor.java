/*
 * Client-only switch kept in one volatile flag. activate sets the flag and, only on a change from
 * false to true, calls m_120186_ on Minecraft.m_91087_().m_91397_() and ignores any exception.
 * deactivate only clears the flag, and isActive reports it.
 */
package chrono.sound;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class VanillaMusicSuppressor {
    /**
     * volatile lets a write from one thread be seen by isActive on any other.
     */
    private static volatile boolean active = false;

    private VanillaMusicSuppressor() {}

    public static void activate() {
        if (!active) {
            active = true;
            try {
                Minecraft.m_91087_().m_91397_().m_120186_();
            } catch (Exception ignored) {}
        }
    }

    public static void deactivate() {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }
}
