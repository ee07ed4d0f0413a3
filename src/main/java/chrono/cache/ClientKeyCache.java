/*
 * Holds one shared set of block positions, replaced by reference in setPositions, and returns the
 * position with the smallest m_123331_ value from an origin.
 */
package chrono.cache;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class ClientKeyCache {
    private static Set<BlockPos> KEYS = new HashSet<>();

    public static void setPositions(Set<BlockPos> positions) {
        KEYS = positions;
    }

    public static BlockPos getClosest(BlockPos origin) {
        double best = Double.MAX_VALUE;
        BlockPos result = null;
        for (BlockPos pos : KEYS) {
            double d = pos.m_123331_(origin);
            // Strict less-than keeps the first position met on ties; an empty set yields null.
            if (d < best) {
                best = d;
                result = pos;
            }
        }
        return result;
    }

    public static boolean hasTarget() {
        return !KEYS.isEmpty();
    }
}
