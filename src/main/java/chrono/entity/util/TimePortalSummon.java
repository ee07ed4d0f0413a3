/*
 * Opens a time portal one block above a position, then 30 ticks later, through ChronoScheduler,
 * spawns a mob of the requested type at that position. A static map keyed by packed block position
 * keeps the game time of the last summon there, so calls at the same spot within 100 ticks do
 * nothing. The map is pruned once it holds more than 1000 entries.
 */
package chrono.entity.util;

import chrono.entity.EntityRegistry;
import chrono.entity.ExoSkullEntity;
import chrono.entity.TimePortalEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class TimePortalSummon {

    // 🔥 位置-时间戳映射，用于冷却
    private static final Map<Long, Long> SUMMON_COOLDOWNS = new HashMap<>();
    private static final int COOLDOWN_TICKS = 100; // 5秒冷却

    /**
     * 🕒 统一时空召唤逻辑
     */
    public static void summon(ServerLevel level, BlockPos pos, EntityType<? extends Mob> entityType) {
        long key = posKey(pos);
        long now = level.m_46467_(); // 🔥 获取当前游戏刻

        Long lastSummon = SUMMON_COOLDOWNS.get(key);
        // 🔥 冷却检查
        if (lastSummon != null && now - lastSummon < COOLDOWN_TICKS) {
            return; // 冷却中
        }

        // 更新冷却时间戳
        SUMMON_COOLDOWNS.put(key, now);

        // 🔥 超过 1000 条时清理过期条目，防止缓存无限增长
        if (SUMMON_COOLDOWNS.size() > 1000) {
            // Only entries older than twice the cooldown, 200 ticks, are dropped, so the map can
            // stay above 1000 if most entries are recent.
            SUMMON_COOLDOWNS.entrySet().removeIf(e -> now - e.getValue() > COOLDOWN_TICKS * 2);
        }

        double heightOffset = 1.25;
        BlockPos portalPos = pos.m_7494_();

        TimePortalEntity portal = EntityRegistry.TIME_PORTAL.get().m_20615_(level);
        if (portal != null) {
            portal.m_7678_(portalPos.m_123341_() + 0.5, portalPos.m_123342_() + 0.25, portalPos.m_123343_() + 0.5, 0, 0);
            // Only the KIRARA_HOSHI type switches the portal to its blue variant.
            if (entityType == EntityRegistry.KIRARA_HOSHI.get()) {
                portal.setBlue(true);
            }
            level.m_7967_(portal);
        }

        // The mob appears 30 ticks after the portal, 1.25 blocks above pos, centred on the block
        // and given a random yaw from 0 to 360.
        ChronoScheduler.runLater(level, 30, () -> {
            Mob entity = entityType.m_20615_(level);
            if (entity != null) {
                entity.m_7678_(
                        pos.m_123341_() + 0.5,
                        pos.m_123342_() + heightOffset,
                        pos.m_123343_() + 0.5,
                        level.f_46441_.m_188501_() * 360f,
                        0
                );
                if (entity instanceof ExoSkullEntity exoSkull) {
                    exoSkull.m_20049_("exo_skull_pending_summon_collapse");
                }
                level.m_7967_(entity);
            }
        });
    }

    private static long posKey(BlockPos pos) {
        // Packs x into the low 32 bits, the low 16 bits of y into bits 32 to 47, and z from bit 48
        // upward.
        return ((long) pos.m_123341_() & 0xFFFFFFFFL) | ((pos.m_123342_() & 0xFFFFL) << 32) | (((long) pos.m_123343_() & 0xFFFFFFFFL) << 48);
    }
}
