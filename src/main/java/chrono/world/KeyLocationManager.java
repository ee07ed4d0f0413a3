/*
 * Keeps client-side key positions and a selected index in static state shared by all methods.
 * updateFromPacket fills six position slots and five triggered flags, and cycleTarget moves the
 * index to the next filled slot. getLocked returns the slot at that index. setAll replaces a
 * separate KEYS list and resets the index when it falls outside that list.
 */
package chrono.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class KeyLocationManager {
    private static final List<BlockPos> KEYS = new ArrayList<>();
    private static int currentIndex = 0;

    public static void setAll(Set<BlockPos> newKeys) {
        KEYS.clear();
        KEYS.addAll(newKeys);
        if (currentIndex >= KEYS.size()) {
            currentIndex = 0;
        }
    }

    private static final BlockPos[] CLIENT_SLOTS = new BlockPos[6];
    private static final boolean[] TRIGGERED_STATES = new boolean[5];

    public static void updateFromPacket(List<BlockPos> positions, boolean[] triggered) {
        // Absent entries become null so positions from an earlier packet do not linger; entries
        // past the sixth are ignored.
        for (int i = 0; i < 6; i++) {
            CLIENT_SLOTS[i] = i < positions.size() ? positions.get(i) : null;
        }
        for (int i = 0; i < 5; i++) {
            // A short flag array leaves the remaining flags false.
            TRIGGERED_STATES[i] = i < triggered.length && triggered[i];
        }
    }

    public static boolean allPartsCollected() {
        for (int i = 0; i < 5; i++) {
            if (!TRIGGERED_STATES[i]) {
                return false;
            }
        }
        return true;
    }

    public static void cycleTarget() {
        boolean allNull = true;
        // With every slot empty, the index stays where it is.
        for (BlockPos p : CLIENT_SLOTS) if (p != null) { allNull = false; break; }
        if (allNull) return;

        int nextIndex = currentIndex;
        // Steps forward with wraparound for at most six tries, so the current slot is checked
        // last; e.g. with only slots 1 and 5 filled, index 4 moves to 5 and index 5 wraps to 1.
        for (int i = 0; i < 6; i++) {
            nextIndex = (nextIndex + 1) % 6;
            if (CLIENT_SLOTS[nextIndex] != null) {
                currentIndex = nextIndex;
                return;
            }
        }
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static void setSlot(int index, BlockPos pos) {
        // Indices outside 0 to 5 are ignored without error.
        if (index >= 0 && index < 6) CLIENT_SLOTS[index] = pos;
    }

    /**
     * Returns null when the selected slot is empty, for example before any packet has arrived.
     */
    public static BlockPos getLocked() {
        return CLIENT_SLOTS[currentIndex];
    }
}
