package chrono.time;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin wrapper around Chrono's native tickrate-freeze state.
 *
 * Chrono owns "is this time paused, and should this entity simulate?"
 * decisions through {@link ChronoTickrate}; this helper is a stable
 * call-site API for code that asks for a freeze decision.
 */
public final class TimeFreezeHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger("TimeFreezeHelper");

    private TimeFreezeHelper() {
    }

    /**
     * Returns {@code true} if time is currently paused on the side
     * (client or server) that {@code level} belongs to.
     */
    public static boolean isTimePaused(@Nullable Level level) {
        if (level == null) return false;
        return level.f_46443_
                ? ChronoTickrate.isEffectivelyPausedClient()
                : ChronoTickrate.isEffectivelyPausedServer();
    }

    /**
     * Returns {@code true} if time is currently paused for the local player.
     * Falls back to {@code false} if the client world or player is not
     * available, or if the lookup fails.
     */
    public static boolean isClientTimePaused() {
        // Throwable is caught so any failure in the lookup reads as not paused.
        try {
            Minecraft minecraft = Minecraft.m_91087_();
            ClientLevel level = minecraft.f_91073_;
            // Paused is only reported when both the client level and f_91074_ are present.
            if (level == null || minecraft.f_91074_ == null) return false;
            return ChronoTickrate.isPausedFor(minecraft.f_91074_);
        } catch (Throwable t) {
            // Any failure here is treated as "not paused".
            LOGGER.debug("TimeFreezeHelper.isClientTimePaused() failed, assuming not paused", t);
            return false;
        }
    }

    /**
     * Decides whether {@code entity} must halt its logic this tick.
     *
     * <p>Returns true for freeze targets, or when time is paused for the
     * entity and it is not whitelisted.
     */
    public static boolean shouldFreezeEntity(@Nullable Entity entity) {
        if (entity == null) return false;
        Level level = entity.m_9236_();
        if (level == null) return false;
        // A freeze target is frozen even when no pause is active and even when whitelisted.
        if (ChronoTickrate.isFreezeTarget(entity)) return true;
        if (!ChronoTickrate.isPausedFor(entity)) return false;
        // The whitelist only exempts an entity from pauses, not from being a freeze target.
        return !ChronoTickrate.isWhitelisted(entity);
    }
}
