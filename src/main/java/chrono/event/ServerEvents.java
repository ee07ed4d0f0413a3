package chrono.event;

import chrono.time.ChronoTickrate;
import chrono.time.GrayBlockServerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server-side glue: the glowing outline of frozen ("FreezeTime") entities, the glow of
 * time-whitelisted entities inside the active time field, the Galvan Compass ore scan, and the
 * per-level tick and unload of the gray-block removal queue.
 *
 * <p>Both glows only ever clear an outline this class set itself. Ownership is remembered in a
 * UUID set and, so it survives a reload, as a flag in the entity's persistent data.
 */
@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ServerEvents {
    /**
     * Persistent-data keys that mark an outline as set here. They stay on the entity across saves.
     */
    private static final String FREEZE_OUTLINE_KEY = "chrono:freeze_outline";
    private static final String WHITELIST_GLOW_KEY = "chrono:whitelist_glow";

    /** Entities whose glowing flag was set here for the freeze outline. */
    private static final Set<UUID> FREEZE_OUTLINED = new HashSet<>();
    /** Entities whose glowing flag was set here for the time whitelist. */
    private static final Set<UUID> WHITELIST_GLOWING = new HashSet<>();

    /** Base ore scan radius in blocks; each level of the bonus argument adds ORE_SCAN_RADIUS_STEP. */
    private static final int ORE_SCAN_RADIUS = 12;
    /**
     * For example, a bonus of 2 gives 12 + 8 = 20 blocks. A bonus of 5 or more is capped at 32,
     * and a negative bonus counts as 0.
     */
    private static final int ORE_SCAN_RADIUS_STEP = 4;
    private static final int ORE_SCAN_MAX_RADIUS = 32;
    /** At most this many ores get a particle marker, nearest first. */
    private static final int ORE_MARKER_LIMIT = 48;

    private ServerEvents() {}

    // ------------------------------------------------------------------
    // Freeze outline (called every server tick for every entity)
    // ------------------------------------------------------------------

    public static void applySingleFreezeOutline(LivingEntity living, ServerLevel level, boolean isFrozenTag) {
        applyFreezeOutline(living, isFrozenTag);
    }

    public static void applySingleFreezeOutlineForItem(ItemEntity itemEntity, ServerLevel level, boolean isFrozenTag) {
        applyFreezeOutline(itemEntity, isFrozenTag);
    }

    public static void applySingleFreezeOutlineForEntity(Entity entity, ServerLevel level, boolean isFrozenTag) {
        applyFreezeOutline(entity, isFrozenTag);
    }

    /**
     * Acts only on a state change. A frozen entity that already glows for another reason is left
     * alone, so that glow is not cleared later either.
     */
    private static void applyFreezeOutline(Entity entity, boolean frozen) {
        if (entity == null) return;
        // Each entity is tracked by UUID, so the same entry matches it in any level.
        UUID id = entity.m_20148_();
        boolean glowing = entity.m_146886_();
        if (frozen) {
            if (FREEZE_OUTLINED.contains(id)) {
                // Something else cleared the flag while still frozen: put it back.
                if (!glowing) entity.m_146915_(true);
                return;
            }
            if (!glowing) {
                entity.m_146915_(true);
                FREEZE_OUTLINED.add(id);
                entity.getPersistentData().m_128379_(FREEZE_OUTLINE_KEY, true);
            } else if (hasFlag(entity, FREEZE_OUTLINE_KEY)) {
                // Reloaded entity that still carries our outline.
                FREEZE_OUTLINED.add(id);
            }
            return;
        }
        // Persistent data is only read for glowing entities, so untagged entities cost nothing.
        if (FREEZE_OUTLINED.remove(id) || (glowing && hasFlag(entity, FREEZE_OUTLINE_KEY))) {
            entity.getPersistentData().m_128473_(FREEZE_OUTLINE_KEY);
            if (!WHITELIST_GLOWING.contains(id)) {
                entity.m_146915_(false);
            }
        } else if (glowing && !WHITELIST_GLOWING.contains(id) && hasFlag(entity, WHITELIST_GLOW_KEY)
                && !ChronoTickrate.isWhitelistedServer(id)) {
            // A whitelist glow left over from before a reload whose entity is no longer listed.
            entity.getPersistentData().m_128473_(WHITELIST_GLOW_KEY);
            entity.m_146915_(false);
        }
    }

    private static boolean hasFlag(Entity entity, String key) {
        CompoundTag data = entity.getPersistentData();
        // An absent key reads as false.
        return data.m_128471_(key);
    }

    // ------------------------------------------------------------------
    // Whitelist glow
    // ------------------------------------------------------------------

    /**
     * Removes the whitelist glow from the entity with this UUID, wherever it is loaded. Called by
     * ChronoTickrate when the UUID leaves both whitelists.
     */
    public static void clearWhitelistGlowForUuid(UUID uuid) {
        if (uuid == null) return;
        // The UUID is removed from the set even if the entity is not loaded. Its flag is then
        // cleared after reload through applyFreezeOutline's leftover-whitelist branch.
        boolean owned = WHITELIST_GLOWING.remove(uuid);
        Entity entity = findEntity(ServerLifecycleHooks.getCurrentServer(), uuid);
        if (entity == null) return;
        if (owned || hasFlag(entity, WHITELIST_GLOW_KEY)) {
            entity.getPersistentData().m_128473_(WHITELIST_GLOW_KEY);
            // A frozen entity keeps its freeze outline.
            if (!FREEZE_OUTLINED.contains(uuid)) {
                entity.m_146915_(false);
            }
        }
    }

    /**
     * Whitelisted non-player entities glow while they stand inside the active time field, where
     * they are the ones still moving; leaving the field or the whitelist clears it.
     */
    private static void tickWhitelistGlow(MinecraftServer server) {
        // Collects the UUIDs that should glow this tick. Every owned UUID not in this set is
        // cleared afterwards.
        Set<UUID> wanted = new HashSet<>();
        for (UUID uuid : ChronoTickrate.getServerWhitelist()) {
            Entity entity = findEntity(server, uuid);
            // Players are left out: the casters are whitelisted through their power and always
            // stand inside their own field.
            if (entity == null || entity instanceof Player || !ChronoTickrate.isInsideField(entity)) continue;
            wanted.add(uuid);
            if (WHITELIST_GLOWING.contains(uuid)) {
                if (!entity.m_146886_()) entity.m_146915_(true);
            } else if (!entity.m_146886_()) {
                entity.m_146915_(true);
                entity.getPersistentData().m_128379_(WHITELIST_GLOW_KEY, true);
                WHITELIST_GLOWING.add(uuid);
            }
        }
        // Iterates over a copy, because clearWhitelistGlowForUuid removes entries from
        // WHITELIST_GLOWING.
        for (UUID uuid : new ArrayList<>(WHITELIST_GLOWING)) {
            if (!wanted.contains(uuid)) {
                clearWhitelistGlowForUuid(uuid);
            }
        }
    }

    private static Entity findEntity(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) return null;
        // Returns the first match across all levels, or null if the entity is not loaded anywhere.
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(uuid);
            if (entity != null) return entity;
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Galvan Compass ore scan
    // ------------------------------------------------------------------

    /**
     * Scans a cube around the player for blocks in the forge:ores tag, marks the nearest ones with
     * particles only this player receives, and reports the totals per ore and the nearest ore in
     * chat. radiusBonus widens the scan (0 = default radius).
     */
    public static void handleOreDetection(ServerPlayer player, int radiusBonus) {
        if (player == null) return;
        ServerLevel level = player.m_284548_();
        int radius = Math.min(ORE_SCAN_MAX_RADIUS, ORE_SCAN_RADIUS + Math.max(0, radiusBonus) * ORE_SCAN_RADIUS_STEP);
        BlockPos origin = player.m_20183_();
        // The vertical range is clamped to the build height. The horizontal range is not clamped.
        int minY = Math.max(level.m_141937_(), origin.m_123342_() - radius);
        int maxY = Math.min(level.m_151558_() - 1, origin.m_123342_() + radius);

        Map<Block, Integer> counts = new HashMap<>();
        List<BlockPos> found = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Checks up to (2r+1)^3 positions. For example, r = 12 gives 15625 positions and r = 32
        // gives 274625.
        for (int x = origin.m_123341_() - radius; x <= origin.m_123341_() + radius; x++) {
            for (int z = origin.m_123343_() - radius; z <= origin.m_123343_() + radius; z++) {
                for (int y = minY; y <= maxY; y++) {
                    cursor.m_122178_(x, y, z);
                    // Unloaded chunks are skipped instead of being loaded by the scan.
                    if (!level.m_46749_(cursor)) continue;
                    BlockState state = level.m_8055_(cursor);
                    if (!state.m_204336_(Tags.Blocks.ORES)) continue;
                    counts.merge(state.m_60734_(), 1, Integer::sum);
                    // Stores a separate position, because cursor is overwritten at every step.
                    found.add(cursor.m_7949_());
                }
            }
        }

        if (found.isEmpty()) {
            player.m_5661_(Component.m_237113_("No ores detected within " + radius + " blocks.")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }

        // Sorting by squared distance gives the same order as true distance, without a square
        // root.
        found.sort((a, b) -> Double.compare(a.m_123331_(origin), b.m_123331_(origin)));
        int markers = Math.min(ORE_MARKER_LIMIT, found.size());
        for (int i = 0; i < markers; i++) {
            BlockPos pos = found.get(i);
            // overrideLimiter lets the player see markers beyond the normal particle range.
            level.m_8624_(player, ParticleTypes.f_175830_, true,
                    pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D,
                    6, 0.3D, 0.3D, 0.3D, 0.0D);
        }

        BlockPos nearest = found.get(0);
        BlockState nearestState = level.m_8055_(nearest);
        // Converts squared distance to whole blocks. For example, 50 becomes 7.
        int distance = (int) Math.round(Math.sqrt(nearest.m_123331_(origin)));
        player.m_5661_(Component.m_237113_("Detected " + found.size() + " ore block(s) within " + radius
                + " blocks. Nearest: ").m_7220_(nearestState.m_60734_().m_49954_())
                .m_7220_(Component.m_237113_(" (" + distance + " m)")).m_130940_(ChatFormatting.AQUA), false);
        List<Map.Entry<Block, Integer>> sorted = new ArrayList<>(counts.entrySet());
        // Sorted by count, highest first. Ties keep the HashMap's unspecified order.
        sorted.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        for (Map.Entry<Block, Integer> entry : sorted) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(entry.getKey());
            player.m_5661_(Component.m_237113_("  " + entry.getValue() + " x ")
                    .m_7220_(entry.getKey().m_49954_())
                    .m_7220_(Component.m_237113_(id != null ? " [" + id + "]" : ""))
                    .m_130940_(ChatFormatting.GRAY), false);
        }
    }

    // ------------------------------------------------------------------
    // Event wiring
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per server level per tick, at the end phase only.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.side.isClient()) return;
        if (!(event.level instanceof ServerLevel level)) return;
        // Runs the scheduled removals of grayed blocks whose fade has ended.
        GrayBlockServerManager.tick(level);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        tickWhitelistGlow(server);
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        GrayBlockServerManager.clearLevel(level);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Only the in-memory ownership is dropped. The persistent flags let the next run recognise
        // these outlines.
        FREEZE_OUTLINED.clear();
        WHITELIST_GLOWING.clear();
    }
}
