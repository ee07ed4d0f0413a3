package chrono.time;

import net.minecraft.server.level.ServerLevel;

/**
 * Server-side per-thread context holding the {@link ServerLevel} that is
 * currently being ticked.
 */
public class TimeContext {

    /**
     * Per thread, so a level set on one thread is invisible to others; call clear when done so the
     * thread does not keep the level.
     */
    private static final ThreadLocal<ServerLevel> CURRENT_LEVEL = new ThreadLocal<>();

    public static void set(ServerLevel level) {
        CURRENT_LEVEL.set(level);
    }

    public static void clear() {
        CURRENT_LEVEL.remove();
    }

    public static ServerLevel get() {
        // Returns null when nothing was set on this thread, or after clear.
        return CURRENT_LEVEL.get();
    }
}
