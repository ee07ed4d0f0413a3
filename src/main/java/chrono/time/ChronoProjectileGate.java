package chrono.time;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Client-side slowdown tick gate for non-{@link net.minecraft.world.entity.LivingEntity}
 * entities such as projectiles and dropped items.
 *
 * <p>This gate accumulates {@code rate / 20} of a tick per client tick, only
 * lets the entity advance when the accumulator crosses 1.0, and bridges the
 * skipped ticks with a linear lerp:
 *
 * <ul>
 *   <li>{@link #beginTick} accumulates and decides whether to advance.</li>
 *   <li>{@link #endTick} spreads the post-tick position across the skipped
 *       ticks.</li>
 *   <li>{@link #pollLerpStep} moves the entity one step along that bridge.</li>
 * </ul>
 *
 * <p>Server-side entities, living entities and players are never gated here.
 */
public final class ChronoProjectileGate {
    private ChronoProjectileGate() {
    }

    /** Per-entity rolling state. */
    private static final class State {
        /** Fractional tick progress; reaching 1 lets a tick run. */
        float gateAccumulator = 1.0f;
        /** True between {@link #beginTick} and {@link #endTick} on an advancing tick. */
        boolean wrapInProgress;
        /** Entity position captured in beginTick before the tick runs. */
        double preTickX, preTickY, preTickZ;
        /**
         * Render-smoothing lerp. After an advancing tick the entity is placed at
         * {@code preTickPos + totalDelta / totalWindow}; each later step moves it
         * toward {@code lerpTargetPos} (the post-tick position) by
         * {@code 1 / lerpStepsRemaining} of the remaining distance.
         */
        int lerpStepsRemaining;
        double lerpTargetX, lerpTargetY, lerpTargetZ;
        /**
         * Most recent {@link #beginTick} result, keyed by
         * {@link net.minecraft.world.entity.Entity#f_19797_}, so repeated calls
         * within the same tick don't advance the accumulator again.
         */
        int lastGatedTickCount = Integer.MIN_VALUE;
        boolean lastGateResult;
    }

    /**
     * Concurrent map because gating and cleanup may be reached from different threads; entries
     * live until forget is called.
     */
    private static final ConcurrentHashMap<UUID, State> STATES = new ConcurrentHashMap<>();

    /** Drop all gate state for an entity. */
    public static void forget(Entity entity) {
        if (entity == null) return;
        STATES.remove(entity.m_20148_());
    }

    /**
     * Accumulate progress and decide whether this tick should advance simulation.
     * Returns {@code true} if the caller should skip the tick.
     * Side effects: when the tick advances, captures the pre-tick position
     * and arms {@link #endTick} to bridge to the post-tick position.
     */
    public static boolean beginTick(Entity self) {
        if (self == null) return false;
        // Living entities are handled elsewhere.
        if (self instanceof LivingEntity) return false;
        if (self instanceof Player) return false;
        Level level = self.m_9236_();
        if (level == null || !level.f_46443_) return false;
        // Immune entities run in real time.
        if (ChronoTickrate.isImmuneEntity(self)) return false;
        // Pause has its own dedicated path.
        if (ChronoTickrate.isEffectivelyPausedClient() || ChronoTickrate.isFreezeTarget(self)) {
            return false;
        }
        if (ChronoTickrate.isClientGameTimerScaled()) {
            return false;
        }
        float rate = ChronoTickrate.getEffectiveClientTickrate();
        // Treated as full speed, so a rate just under 20 from float rounding does not gate every
        // tick.
        if (rate >= 19.9999f) return false;
        // State is created only once gating is really in effect.
        State state = STATES.computeIfAbsent(self.m_20148_(), k -> new State());
        // Reuse the decision for repeated calls within the same tick.
        int now = self.f_19797_;
        // Keyed on the entity's own tick counter, so a second call in the same tick returns the
        // cached result and does not add rate / 20 twice.
        if (state.lastGatedTickCount == now) {
            return state.lastGateResult;
        }
        state.lastGatedTickCount = now;
        // A rate of 20 adds one full tick per call.
        state.gateAccumulator += rate / 20.0f;
        // Below 1.0 the tick is skipped; clearing wrapInProgress keeps endTick from bridging a
        // tick that did not run.
        if (state.gateAccumulator < 1.0f) {
            state.wrapInProgress = false;
            state.lastGateResult = true;
            return true;
        }
        // Subtract rather than reset, so the fraction left over carries into later ticks and the
        // average rate holds.
        state.gateAccumulator -= 1.0f;
        // While a previous bridge lerp is still draining, let the tick run
        // without capturing a new pre-tick position.
        if (state.lerpStepsRemaining > 0) {
            state.wrapInProgress = false;
            state.lastGateResult = false;
            return false;
        }
        // Capture pre-tick position so endTick can bridge the movement.
        state.preTickX = self.m_20185_();
        state.preTickY = self.m_20186_();
        state.preTickZ = self.m_20189_();
        // Only this path arms endTick. Every other return leaves it disarmed.
        state.wrapInProgress = true;
        state.lastGateResult = false;
        return false;
    }

    /**
     * Spread the just-completed tick's move across the skipped ticks as a
     * render-smoothing bridge. Places the entity at {@code preTick + delta /
     * totalWindow}, where {@code totalWindow = skipSteps + 1}, and arms the
     * lerp toward the post-tick position.
     */
    public static void endTick(Entity self) {
        if (self == null) return;
        State state = STATES.get(self.m_20148_());
        // Does nothing unless beginTick armed this tick, and clears the flag so a second call
        // cannot bridge twice.
        if (state == null || !state.wrapInProgress) return;
        state.wrapInProgress = false;
        double postX = self.m_20185_();
        double postY = self.m_20186_();
        double postZ = self.m_20189_();
        double dxTot = postX - state.preTickX;
        double dyTot = postY - state.preTickY;
        double dzTot = postZ - state.preTickZ;
        double moved2 = dxTot * dxTot + dyTot * dyTot + dzTot * dzTot;
        // A movement under about 1e-5 blocks is not bridged and no lerp is armed.
        if (moved2 < 1.0e-10) return;
        // Derive the number of ticks until the gate opens again from the
        // currently active rate.
        float rate = ChronoTickrate.getEffectiveClientTickrate();
        float incPerTick = rate / 20.0f;
        int skipSteps;
        // At a rate near zero the division below would blow up, so one bridge step is used.
        if (incPerTick <= 1.0e-6f) {
            skipSteps = 1;
        } else {
            // The accumulator already had 1.0 taken off in beginTick, so need is what is left to
            // reach the next advance.
            double need = 1.0 - state.gateAccumulator;
            // Small epsilon keeps floating-point dust from rounding up.
            int k = (int) Math.ceil((need - 1.0e-9) / incPerTick);
            if (k < 1) k = 1;
            skipSteps = k - 1;
            // When the next tick advances straight away there is nothing to bridge, so the entity
            // stays at its post-tick position.
            if (skipSteps < 1) return;
        }
        int totalWindow = skipSteps + 1;
        // The entity is pulled back to the first slice of its move. The rest is covered by
        // pollLerpStep calls.
        double firstX = state.preTickX + dxTot / totalWindow;
        double firstY = state.preTickY + dyTot / totalWindow;
        double firstZ = state.preTickZ + dzTot / totalWindow;
        self.m_6034_(firstX, firstY, firstZ);
        state.lerpTargetX = postX;
        state.lerpTargetY = postY;
        state.lerpTargetZ = postZ;
        state.lerpStepsRemaining = skipSteps;
    }

    /**
     * Render-smoothing bridge step. Each call moves the entity toward the
     * last post-tick position by an equal fraction of the remaining distance;
     * the last step lands exactly on it.
     *
     * @return {@code true} if a step was applied.
     */
    public static boolean pollLerpStep(Entity self) {
        if (self == null) return false;
        State state = STATES.get(self.m_20148_());
        if (state == null || state.lerpStepsRemaining <= 0) return false;
        // Dividing the remaining distance by the remaining steps gives equal steps, and the last
        // step (divisor 1) lands exactly on the target even if something moved the entity in
        // between.
        double dx = (state.lerpTargetX - self.m_20185_()) / state.lerpStepsRemaining;
        double dy = (state.lerpTargetY - self.m_20186_()) / state.lerpStepsRemaining;
        double dz = (state.lerpTargetZ - self.m_20189_()) / state.lerpStepsRemaining;
        self.m_6034_(self.m_20185_() + dx, self.m_20186_() + dy, self.m_20189_() + dz);
        state.lerpStepsRemaining--;
        return true;
    }

    /** Cancel any in-flight bridge lerp. */
    public static void abortLerp(Entity self) {
        if (self == null) return;
        State state = STATES.get(self.m_20148_());
        if (state == null) return;
        // Also disarms endTick, so a tick already in progress will not start a new bridge.
        state.lerpStepsRemaining = 0;
        state.wrapInProgress = false;
    }
}
