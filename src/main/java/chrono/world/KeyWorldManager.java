/*
 * Gives static access to the six slot positions held in the level's saved data, reading and
 * writing through that shared instance.
 */
package chrono.world;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class KeyWorldManager {

    /**
     * The list has a fixed size of six, is in slot order and may hold nulls for unset slots.
     */
    public static List<BlockPos> getSlotsAsList(ServerLevel level){
        KeySavedData data = KeySavedData.get(level);
        return Arrays.asList(
                data.getSlot(0),
                data.getSlot(1),
                data.getSlot(2),
                data.getSlot(3),
                data.getSlot(4),
                data.getSlot(5)
        );
    }

    public static void register(ServerLevel level, int i, BlockPos pos) {
        KeySavedData.get(level).setSlot(i, pos);
    }

    /**
     * Each slot holding this position is cleared, so a position registered under two indices is
     * removed from both.
     */
    public static void unregister(ServerLevel level, BlockPos pos) {
        KeySavedData data = KeySavedData.get(level);
        for (int i = 0; i < 6; i++) {
            if (pos.equals(data.getSlot(i))) data.setSlot(i, null);
        }
    }

}
