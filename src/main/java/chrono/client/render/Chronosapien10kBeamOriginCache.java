/*
 * Keeps the last point recorded for each player UUID with its System.nanoTime stamp; getFresh
 * returns it as a new Vec3 only while it is at most 150,000,000 ns (150 ms) old, and entries stay
 * until overwritten or cleared.
 */
package chrono.client.render;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class Chronosapien10kBeamOriginCache {
    private static final long STALE_NANOS = 150_000_000L;
    private static final ConcurrentHashMap<UUID, Entry> ENTRIES = new ConcurrentHashMap<>();

    private Chronosapien10kBeamOriginCache() {}

    public static void record(Player player, double x, double y, double z) {
        if (player == null) return;
        ENTRIES.put(player.m_20148_(), new Entry(x, y, z, System.nanoTime()));
    }

    public static Vec3 getFresh(Player player) {
        if (player == null) return null;
        Entry e = ENTRIES.get(player.m_20148_());
        if (e == null) return null;
        long age = System.nanoTime() - e.timestampNanos;
        // A negative age, meaning a stamp ahead of the current reading, is treated like a stale
        // one: both return null.
        if (age < 0L || age > STALE_NANOS) return null;
        return new Vec3(e.x, e.y, e.z);
    }

    public static void clear(Player player) {
        if (player == null) return;
        ENTRIES.remove(player.m_20148_());
    }

    private record Entry(double x, double y, double z, long timestampNanos) {}
}
