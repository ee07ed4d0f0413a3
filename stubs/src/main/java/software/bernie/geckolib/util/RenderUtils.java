// Stand-in for GeckoLib's software.bernie.geckolib.util.RenderUtils: only what the mod uses.
package software.bernie.geckolib.util;

public final class RenderUtils {
    private static final long START = System.nanoTime();

    private RenderUtils() {
    }

    // The render clock: time since start-up, in ticks of 50 ms.
    public static double getCurrentTick() {
        return (System.nanoTime() - START) / 50_000_000d;
    }
}
