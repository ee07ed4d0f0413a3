/*
 * Tracks, per thread, whether code is running inside an internal block operation, using a nesting
 * depth so that guarded calls can wrap one another. It also decides which block types count as
 * protected.
 */
package chrono.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class ProtectedBlockGuard {
    private ProtectedBlockGuard() {}

    /**
     * An absent entry or a value of 0 means not internal, and the entry is removed when the
     * outermost call ends.
     */
    private static final ThreadLocal<Integer> INTERNAL_DEPTH = ThreadLocal.withInitial(() -> 0);

    public static boolean isInternal() {
        return INTERNAL_DEPTH.get() > 0;
    }

    public static void runInternal(Runnable action) {
        callInternal(() -> {
            action.run();
            return null;
        });
    }

    public static <T> T callInternal(Supplier<T> action) {
        INTERNAL_DEPTH.set(INTERNAL_DEPTH.get() + 1);
        try {
            return action.get();
        } finally {
            // Runs even if the action throws. For example, nested calls take the depth from 0 to 1
            // to 2; the inner exit sets it back to 1, and the outer exit removes the entry instead
            // of storing 0.
            int depth = INTERNAL_DEPTH.get() - 1;
            if (depth <= 0) {
                INTERNAL_DEPTH.remove();
            } else {
                INTERNAL_DEPTH.set(depth);
            }
        }
    }

    public static boolean removeBlockInternal(Level level, BlockPos pos, boolean moving) {
        return callInternal(() -> level.m_7471_(pos, moving));
    }

    public static boolean isProtected(BlockState state) {
        // Null and m_60795_ states are never protected; any other state is protected only if its
        // block is one of the six listed.
        if (state == null || state.m_60795_()) return false;

        Block block = state.m_60734_();
        return block == BlockRegistry.TIME_BOMB_BLOCK.get()
                || block == BlockRegistry.MALTRUANT_KEY_BLOCK.get()
                || block == BlockRegistry.MALTRUANT_GEAR_BLOCK.get()
                || block == BlockRegistry.MALTRUANT_HEX_BLOCK.get()
                || block == BlockRegistry.MALTRUANT_PARTI_BLOCK.get()
                || block == BlockRegistry.MALTRUANT_PARTII_BLOCK.get();
    }
}
