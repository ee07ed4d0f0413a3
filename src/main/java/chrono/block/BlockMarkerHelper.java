/*
 * Ties a marker entity of a given type to a block position on the server. ensureMarker looks for
 * matching markers in a box around the block and spawns one only when none is found, which avoids
 * stacking a second marker on repeated calls. removeMarkerAt discards every match in the same box.
 * Both methods do nothing when the level is not a ServerLevel.
 */
package chrono.block;

import chrono.entity.ChronoBlockMarkerEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class BlockMarkerHelper {
    private BlockMarkerHelper() {}

    /**
     * Ensure a ChronoBlockMarkerEntity of type 'type' exists at pos. If not present and level is ServerLevel,
     * creates and adds one centered on pos.
     */
    public static void ensureMarker(Level level, BlockPos pos, EntityType<ChronoBlockMarkerEntity> type) {
        if (level instanceof ServerLevel sl) {
            // The search box is built from pos and widened by 0.5 with m_82400_. The filter keeps
            // only entities whose type is exactly type, so markers of other types at the same
            // block neither block creation nor get removed.
            AABB box = new AABB(pos).m_82400_(0.5);
            List<ChronoBlockMarkerEntity> list = sl.m_6443_(ChronoBlockMarkerEntity.class, box,
                    e -> e.m_6095_() == type);
            if (!list.isEmpty()) return;

            // If the type's factory returns null, no marker is spawned and nothing is reported to
            // the caller.
            ChronoBlockMarkerEntity marker = type.m_20615_(sl);
            if (marker != null) {
                marker.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.0, pos.m_123343_() + 0.5, 0.0f, 0.0f);
                sl.m_7967_(marker);
            }
        }
    }

    public static void removeMarkerAt(Level level, BlockPos pos, EntityType<ChronoBlockMarkerEntity> type) {
        if (level instanceof ServerLevel sl) {
            AABB box = new AABB(pos).m_82400_(0.5);
            List<ChronoBlockMarkerEntity> list = sl.m_6443_(ChronoBlockMarkerEntity.class, box,
                    e -> e.m_6095_() == type);
            for (ChronoBlockMarkerEntity m : list) {
                m.m_146870_();
            }
        }
    }
}
