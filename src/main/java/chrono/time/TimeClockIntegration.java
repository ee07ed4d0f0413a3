/*
 * Maps a wide set of pause and tickrate query names onto ChronoTickrate, so callers using any of
 * these names get Chrono's state. Several overloads ignore their extra argument. The entity, base,
 * area and desired tickrate getters all return the same per-entity value, and the dimension
 * queries use the global server tickrate instead of the given dimension. The non-default checks
 * compare a rate against 20 with a tolerance of 0.01.
 */
package chrono.time;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Compatibility bridge exposing Chrono's pause and tickrate state.
 *
 * <p>Pause-like queries delegate to Chrono's active pause; tickrate queries
 * delegate to {@link ChronoTickrate}.</p>
 */
public final class TimeClockIntegration {
    /**
     * Also serves as the fallback rate for a null entity in isEntityTickrateFrozen.
     */
    public static final double DEFAULT_TICKRATE = 20.0D;

    private TimeClockIntegration() {
    }

    public static boolean isPausetimeActive() {
        return isPausetimeActiveInternal();
    }

    /**
     * The server argument is ignored; the result is true when either side is effectively paused.
     */
    public static boolean isPausetimeActive(@Nullable MinecraftServer ignored) {
        return isPausetimeActiveInternal();
    }

    public static boolean isPausetimeActive(@Nullable Level level) {
        return isPausetimeActiveInternal(level);
    }

    private static boolean isPausetimeActiveInternal() {
        return ChronoTickrate.isEffectivelyPausedServer()
                || ChronoTickrate.isEffectivelyPausedClient();
    }

    private static boolean isPausetimeActiveInternal(@Nullable Level level) {
        // With no level the side is unknown, so pause on either side counts.
        if (level == null) return isPausetimeActiveInternal();
        // A level with f_46443_ set checks the client pause; any other level checks the server
        // pause.
        return level.f_46443_
                ? ChronoTickrate.isEffectivelyPausedClient()
                : ChronoTickrate.isEffectivelyPausedServer();
    }

    public static boolean isEntityTimeFrozen(@Nullable Entity entity) {
        return ChronoTickrate.isPausedFor(entity);
    }

    public static boolean isEntityIndividuallyFrozen(@Nullable Entity entity) {
        return ChronoTickrate.isFreezeTarget(entity);
    }

    public static boolean isEntityFrozen(@Nullable Entity entity) {
        if (entity == null) return false;
        // Either an individual freeze target or a pause that applies to the entity counts as
        // frozen.
        return ChronoTickrate.isFreezeTarget(entity) || ChronoTickrate.isPausedFor(entity);
    }

    /**
     * The fallback is returned only for a null entity; otherwise the rate comes from
     * ChronoTickrate and the result of m_9236_ is discarded.
     */
    private static double currentTickrateFor(@Nullable Entity entity, double ignoredFallback) {
        if (entity == null) return ignoredFallback;
        entity.m_9236_();
        return ChronoTickrate.getTickrateFor(entity);
    }

    public static double getEntityTickrate(@Nullable Entity entity, double fallback) {
        return currentTickrateFor(entity, fallback);
    }

    public static double getEntityBaseTickrate(@Nullable Entity entity, double fallback) {
        return currentTickrateFor(entity, fallback);
    }

    public static double getEntityAreaTickrate(@Nullable Entity entity, double fallback) {
        return currentTickrateFor(entity, fallback);
    }

    /**
     * Both arguments are ignored; every dimension reports the server tickrate.
     */
    public static double getDimensionTickrate(@Nullable ResourceKey<Level> ignoredDimension, double ignoredFallback) {
        return ChronoTickrate.getServerTickrate();
    }

    public static double getDesiredEntityTickrate(@Nullable Entity entity, double fallback) {
        return currentTickrateFor(entity, fallback);
    }

    public static boolean isEntityTickrateFrozen(@Nullable Entity entity) {
        if (entity == null) return false;
        // The rate is compared against the float 0.1f, so 0.05 counts as frozen and 0.2 does not.
        return currentTickrateFor(entity, DEFAULT_TICKRATE) <= 0.1f;
    }

    public static boolean isEntityExcludedFromDimensionTickrate(@Nullable Entity ignored) {
        // No entity is ever reported as excluded.
        return false;
    }

    /**
     * A rate counts as non-default when it is more than 0.01 away from 20, e.g. 19.995 is default
     * and 19.98 is not, or when the server is paused.
     */
    private static boolean globalTickrateIsNonDefault() {
        float rate = ChronoTickrate.getServerTickrate();
        return Math.abs(rate - 20.0f) > 0.01f || ChronoTickrate.isServerPaused();
    }

    private static boolean clientTickrateIsNonDefault() {
        float rate = ChronoTickrate.getClientTickrate();
        return Math.abs(rate - 20.0f) > 0.01f || ChronoTickrate.isClientPaused();
    }

    /**
     * A null entity reports default, so shouldUseVanillaClientPartialTick returns true for it.
     */
    public static boolean hasNonDefaultEntityTickrate(@Nullable Entity entity) {
        if (entity == null) return false;
        return ChronoTickrate.isPausedFor(entity)
                || Math.abs(ChronoTickrate.getTickrateFor(entity) - 20.0D) > 0.01D;
    }

    /**
     * The base, area and custom-source variants give the same answer as
     * hasNonDefaultEntityTickrate.
     */
    public static boolean hasNonDefaultEntityBaseTickrate(@Nullable Entity entity) {
        return hasNonDefaultEntityTickrate(entity);
    }

    public static boolean hasNonDefaultEntityAreaTickrate(@Nullable Entity entity) {
        return hasNonDefaultEntityTickrate(entity);
    }

    public static boolean hasActiveCustomEntityTickrateSource(@Nullable Entity entity) {
        return hasNonDefaultEntityTickrate(entity);
    }

    /**
     * The dimension key is ignored; the global server rate decides.
     */
    public static boolean hasNonDefaultDimensionTickrate(@Nullable ResourceKey<Level> ignored) {
        return globalTickrateIsNonDefault();
    }

    public static boolean isEntityAffectedByNonDefaultDimensionTickrate(@Nullable Entity entity) {
        return hasNonDefaultEntityTickrate(entity);
    }

    /**
     * Vanilla partial ticks are used only while the entity runs unpaused at the default rate.
     */
    public static boolean shouldUseVanillaClientPartialTick(@Nullable Entity entity) {
        return !hasNonDefaultEntityTickrate(entity);
    }
}
