/*
 * Collects projectile timing and call counts and, when enabled, logs an average once per 20 ticks.
 * Each `record*` method adds its elapsed nanoseconds and a call count to plain static fields.
 * `clientTick` and `serverTick` each count their own calls. On every 20th call, that side logs a
 * snapshot and then clears its own counters. The two sides share no counters, so a client flush
 * never touches server totals. Counters are cleared on every flush even when logging is off, so
 * the totals never grow beyond one 20-tick window.
 */
package chrono.compat;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProjectilePerfProbe {
    private static final Logger LOGGER = LoggerFactory.getLogger("Chrono/ProjectilePerf");
    /**
     * Read once when the class loads, so changing the property later has no effect.
     * `Boolean.parseBoolean` accepts only "true", ignoring case. Any other value, or no value,
     * disables the output. This flag gates only the log line; recording and resetting still run.
     */
    private static final boolean LOG_ENABLED = Boolean.parseBoolean(System.getProperty("chrono.projectilePerfLog", "false"));

    /**
     * Each metric is a long nanosecond total paired with an int call count. Averages are computed
     * only at log time, by `formatAverageMs`. Tick and dynamic registration are split by their
     * `clientSide` flag. Render, layer, trail and sync go to the client snapshot; selection and
     * copy go to the server snapshot.
     */
    private static long projectileTickClientNs;
    private static int projectileTickClientCalls;
    private static long projectileTickServerNs;
    private static int projectileTickServerCalls;

    private static long projectileRenderNs;
    private static int projectileRenderCalls;
    private static long renderLayerNs;
    private static int renderLayerCalls;
    private static long trailRenderNs;
    private static int trailRenderCalls;

    private static long visualSelectionNs;
    private static int visualSelectionCalls;
    /**
     * Counted only when `cacheHit` is true, so it shares a denominator with the selection count.
     * For example, 30 selections with 12 hits log `select=30 cacheHits=12`.
     */
    private static int visualSelectionCacheHits;
    private static int visualSelectionScannedProperties;
    private static int visualSelectionMatchedProperties;

    private static long propertyCopyNs;
    private static int propertyCopyCalls;
    private static int propertyCopyKeys;

    private static long dynamicPropertyRegistrationClientNs;
    private static int dynamicPropertyRegistrationClientCalls;
    private static long dynamicPropertyRegistrationServerNs;
    private static int dynamicPropertyRegistrationServerCalls;

    private static long syncPropertyClientNs;
    private static int syncPropertyClientCalls;
    private static int syncPropertyClientKeys;
    private static int syncPropertyClientApplied;

    /**
     * Each counter advances by one per tick call and returns to 0 on its 20th call.
     */
    private static int clientFlushTicks;
    private static int serverFlushTicks;

    private ProjectilePerfProbe() {
    }

    public static void recordProjectileRender(long nanos) {
        projectileRenderNs += nanos;
        projectileRenderCalls++;
    }

    public static void recordProjectileTick(boolean clientSide, long nanos) {
        if (clientSide) {
            projectileTickClientNs += nanos;
            projectileTickClientCalls++;
        } else {
            projectileTickServerNs += nanos;
            projectileTickServerCalls++;
        }
    }

    public static void recordRenderLayer(long nanos) {
        renderLayerNs += nanos;
        renderLayerCalls++;
    }

    public static void recordTrailRender(long nanos) {
        trailRenderNs += nanos;
        trailRenderCalls++;
    }

    public static void recordVisualPropertySelection(long nanos, int scannedProperties, int matchedProperties, boolean cacheHit) {
        visualSelectionNs += nanos;
        visualSelectionCalls++;
        // `Math.max` turns a negative count into 0, so a bad count never lowers the totals. The
        // nanos are not clamped. A negative total is printed as 0.000 by `formatAverageMs`.
        visualSelectionScannedProperties += Math.max(scannedProperties, 0);
        visualSelectionMatchedProperties += Math.max(matchedProperties, 0);
        if (cacheHit) {
            visualSelectionCacheHits++;
        }
    }

    public static void recordPropertyCopy(long nanos, int copiedKeys) {
        propertyCopyNs += nanos;
        propertyCopyCalls++;
        propertyCopyKeys += Math.max(copiedKeys, 0);
    }

    public static void recordDynamicPropertyRegistration(boolean clientSide, long nanos) {
        if (clientSide) {
            dynamicPropertyRegistrationClientNs += nanos;
            dynamicPropertyRegistrationClientCalls++;
        } else {
            dynamicPropertyRegistrationServerNs += nanos;
            dynamicPropertyRegistrationServerCalls++;
        }
    }

    /**
     * Sync has only a client-side bucket. It is logged in the client snapshot and cleared with the
     * client counters.
     */
    public static void recordPropertySync(long nanos, int keyCount, int appliedCount) {
        syncPropertyClientNs += nanos;
        syncPropertyClientCalls++;
        syncPropertyClientKeys += Math.max(keyCount, 0);
        syncPropertyClientApplied += Math.max(appliedCount, 0);
    }

    public static void clientTick() {
        clientFlushTicks++;
        if (clientFlushTicks < 20) {
            return;
        }
        // Calls 1 to 19 return early, and call 20 flushes. Logging must come before the reset,
        // because resetting first would print all zeros.
        clientFlushTicks = 0;
        logClientSnapshot();
        resetClientCounters();
    }

    public static void serverTick() {
        serverFlushTicks++;
        if (serverFlushTicks < 20) {
            return;
        }
        serverFlushTicks = 0;
        logServerSnapshot();
        resetServerCounters();
    }

    private static void logClientSnapshot() {
        if (!LOG_ENABLED) {
            return;
        }
        // The line is skipped when every client call count is zero. Sync keys and applied counts
        // grow only together with `syncPropertyClientCalls`, so they need no check of their own.
        if (projectileTickClientCalls == 0
            && projectileRenderCalls == 0
            && renderLayerCalls == 0
            && trailRenderCalls == 0
            && dynamicPropertyRegistrationClientCalls == 0
            && syncPropertyClientCalls == 0) {
            return;
        }

        LOGGER.info(
            "[client] tick={} avgTick={}ms render={} avgRender={}ms layer={} avgLayer={}ms trail={} avgTrail={}ms dynReg={} avgDynReg={}ms sync={} avgSync={}ms syncKeys={} syncApplied={}",
            projectileTickClientCalls,
            formatAverageMs(projectileTickClientNs, projectileTickClientCalls),
            projectileRenderCalls,
            formatAverageMs(projectileRenderNs, projectileRenderCalls),
            renderLayerCalls,
            formatAverageMs(renderLayerNs, renderLayerCalls),
            trailRenderCalls,
            formatAverageMs(trailRenderNs, trailRenderCalls),
            dynamicPropertyRegistrationClientCalls,
            formatAverageMs(dynamicPropertyRegistrationClientNs, dynamicPropertyRegistrationClientCalls),
            syncPropertyClientCalls,
            formatAverageMs(syncPropertyClientNs, syncPropertyClientCalls),
            syncPropertyClientKeys,
            syncPropertyClientApplied
        );
    }

    private static void logServerSnapshot() {
        if (!LOG_ENABLED) {
            return;
        }
        // Cache hits, scanned, matched and copied keys grow only in the same calls that raise
        // `visualSelectionCalls` or `propertyCopyCalls`. Checking the call counts therefore covers
        // them.
        if (projectileTickServerCalls == 0
            && visualSelectionCalls == 0
            && propertyCopyCalls == 0
            && dynamicPropertyRegistrationServerCalls == 0) {
            return;
        }

        LOGGER.info(
            "[server] tick={} avgTick={}ms select={} avgSelect={}ms cacheHits={} scanned={} matched={} copy={} avgCopy={}ms copiedKeys={} dynReg={} avgDynReg={}ms",
            projectileTickServerCalls,
            formatAverageMs(projectileTickServerNs, projectileTickServerCalls),
            visualSelectionCalls,
            formatAverageMs(visualSelectionNs, visualSelectionCalls),
            visualSelectionCacheHits,
            visualSelectionScannedProperties,
            visualSelectionMatchedProperties,
            propertyCopyCalls,
            formatAverageMs(propertyCopyNs, propertyCopyCalls),
            propertyCopyKeys,
            dynamicPropertyRegistrationServerCalls,
            formatAverageMs(dynamicPropertyRegistrationServerNs, dynamicPropertyRegistrationServerCalls)
        );
    }

    private static void resetClientCounters() {
        projectileTickClientNs = 0L;
        projectileTickClientCalls = 0;
        projectileRenderNs = 0L;
        projectileRenderCalls = 0;
        renderLayerNs = 0L;
        renderLayerCalls = 0;
        trailRenderNs = 0L;
        trailRenderCalls = 0;
        dynamicPropertyRegistrationClientNs = 0L;
        dynamicPropertyRegistrationClientCalls = 0;
        syncPropertyClientNs = 0L;
        syncPropertyClientCalls = 0;
        syncPropertyClientKeys = 0;
        syncPropertyClientApplied = 0;
    }

    private static void resetServerCounters() {
        projectileTickServerNs = 0L;
        projectileTickServerCalls = 0;
        visualSelectionNs = 0L;
        visualSelectionCalls = 0;
        visualSelectionCacheHits = 0;
        visualSelectionScannedProperties = 0;
        visualSelectionMatchedProperties = 0;
        propertyCopyNs = 0L;
        propertyCopyCalls = 0;
        propertyCopyKeys = 0;
        dynamicPropertyRegistrationServerNs = 0L;
        dynamicPropertyRegistrationServerCalls = 0;
    }

    private static String formatAverageMs(long nanos, int calls) {
        // Zero calls, or a non-positive total, prints "0.000" instead of dividing. For example,
        // 3,000,000 ns over 2 calls gives 1.5 ms, printed as "1.500". `Locale.ROOT` keeps the
        // decimal point a dot whatever the default locale is.
        if (calls <= 0 || nanos <= 0L) {
            return "0.000";
        }
        return String.format(Locale.ROOT, "%.3f", nanos / 1_000_000.0D / calls);
    }
}
