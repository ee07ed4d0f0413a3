package chrono.client;

/**
 * Client-side holder for the game tick at which the local player's Time Reborn cooldown ends, as
 * sent by the server in TimeRebornCooldownPacket.
 */
public final class TimeRebornClientCache {
    /**
     * Stays 0 until the first TimeRebornCooldownPacket arrives.
     */
    private static long cooldownExpireTick;

    private TimeRebornClientCache() {}

    public static void setCooldownExpireTick(long tick) {
        cooldownExpireTick = tick;
    }
}
