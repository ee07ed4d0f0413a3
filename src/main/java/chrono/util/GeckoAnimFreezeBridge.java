/*
 * Supplies animation code with the current frame time, returning zero for entities that are frozen
 * so their animations stop advancing.
 */
package chrono.util;

import chrono.time.ChronoTickrate;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Supplies the animation frame time, zeroed for entities that {@link ChronoTickrate} treats as frozen.
 */
public final class GeckoAnimFreezeBridge {

    private GeckoAnimFreezeBridge() {}

    public static float frameTimeFor(Object animatable) {
        Minecraft mc = Minecraft.m_91087_();
        // With no client instance the frame time falls back to 0.
        float ft = mc != null ? mc.m_91296_() : 0.0f;
        if (animatable instanceof Entity e) {
            if (isFrozen(e)) {
                return 0.0f;
            }
            return ft;
        }
        return ft;
    }

    /**
     * An entity is frozen if it is a direct freeze target, or if its side is effectively paused
     * and its id is not on that side's whitelist; the level's client-side flag picks which side's
     * state is read.
     */
    private static boolean isFrozen(Entity e) {
        if (ChronoTickrate.isFreezeTarget(e)) {
            return true;
        }
        // With no level there is no side to ask about pausing, so only the freeze-target rule
        // applies.
        if (e.m_9236_() == null) {
            return false;
        }
        boolean paused = e.m_9236_().f_46443_
                ? ChronoTickrate.isEffectivelyPausedClient()
                : ChronoTickrate.isEffectivelyPausedServer();
        if (!paused) {
            return false;
        }
        boolean whitelisted = e.m_9236_().f_46443_
                ? ChronoTickrate.isWhitelistedClient(e.m_20148_())
                : ChronoTickrate.isWhitelistedServer(e.m_20148_());
        return !whitelisted;
    }
}
