package chrono.event;

import chrono.block.BlockRegistry;
import chrono.item.GalvanCompassItem;
import chrono.item.ItemRegistry;
import chrono.item.MaltruantSpawnEggItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side tick handler that places and maintains light blocks around players
 * holding a Galvanic Compass, Chronosapien DNA or a Maltruant spawn egg in the main
 * or off hand, and around dropped item entities of those items near players.
 *
 * <ul>
 *   <li>Compass: {@link BlockRegistry#DYNAMIC_LIGHT_BLOCK}.</li>
 *   <li>DNA and Maltruant eggs: {@link BlockRegistry#DIM_DYNAMIC_LIGHT_BLOCK}.</li>
 * </ul>
 *
 * Each qualifying owner maintains light at its source position offset by
 * {@code deltaMovement * PREDICT_TICKS}.
 *
 * If that exact block is not replaceable, the handler falls back to the six
 * neighbouring cells (above, below, and the four cardinals at the same Y).
 * A spatial hysteresis check prevents flickering light at the block boundary.
 *
 * Cleanup paths cover: player logout, dimension change, level unload and server stop.
 */
@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GalvanCompassDynamicLight {

    /**
     * Hard ceiling on placements per {@code ServerLevel} per tick.
     */
    public static final int MAX_LIGHTS_PER_LEVEL = 96;

    /**
     * Amount each player's bounding box is inflated by when searching for glowing item entities.
     */
    private static final double ITEM_ENTITY_SEARCH_RADIUS = 64.0;

    /**
     * Distance the predicted source may move away from the current light's block centre
     * before the light is moved, so small jitter at block boundaries is ignored.
     */
    private static final double HYSTERESIS = 0.55D;
    /**
     * Squared once so the per-tick distance test can compare squared lengths without a square
     * root; 0.55 squared is 0.3025.
     */
    private static final double HYSTERESIS_SQR = HYSTERESIS * HYSTERESIS;

    /**
     * Multiplier applied to the entity velocity vector to produce the predicted
     * offset.
     */
    private static final double PREDICT_TICKS = 2.0D;

    /**
     * Light one block at the predicted position.
     *
     * <p>Each qualifying entity or item stack places its expected dynamic light block
     * in this grid around the current anchor block.
     *
     * <p>Increase below for a wider glow with more blocks.</p>
     */
    private static final int GRID_RADIUS = 0;
    /**
     * Cells per owner in the square XZ grid; radius 0 gives 1, radius 1 would give 3 * 3 = 9. Used
     * only to presize collections.
     */
    private static final int GRID_CELLS_PER_OWNER = (GRID_RADIUS * 2 + 1) * (GRID_RADIUS * 2 + 1);
    private static final String GRID_RADIUS_DESCRIPTION =
            String.valueOf(GRID_RADIUS * 2 + 1) + "x" + String.valueOf(GRID_RADIUS * 2 + 1);
    /** Flag used whenever we mutate light blocks directly. */
    private static final int LIGHT_FLAGS = 34;

    /** Brightness bucket for a placed light block. */
    private enum SourceKind { BRIGHT, DIM }

    /**
     * Per-source bookkeeping: where this owner's light sits and which cells carry
     * the placed light blocks.
     */
    private static final class OwnerState {
        /** Last chosen anchor block for this owner's light. */
        BlockPos centre;
        /** Cells holding this owner's placed light blocks. */
        Set<BlockPos> cells;
        /** Which block flavour we placed (bright vs dim) — drives removal/replacement rules. */
        SourceKind kind;

        /**
         * All three fields are required by the tick loop; cells is expected to be non-empty
         * because empty grids are never stored.
         */
        OwnerState(BlockPos centre, Set<BlockPos> cells, SourceKind kind) {
            this.centre = centre;
            this.cells = cells;
            this.kind = kind;
        }
    }

    /**
     * Per-server-level last-action state. Keyed by owner key string. Weak keys mean
     * a stopped level's map can be GC'd safely; we also explicitly clear on Unload.
     */
    private static final Map<ServerLevel, Map<String, OwnerState>> OWNER_STATE = new WeakHashMap<>();

    private GalvanCompassDynamicLight() {}

    /** A non-empty galvanic compass stack. */
    private static boolean isCompass(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof GalvanCompassItem;
    }

    /** DNA and maltruant eggs use dim light blocks. */
    private static boolean isDimGlowItem(ItemStack stack) {
        if (stack.m_41619_()) return false;
        return stack.m_41720_() == ItemRegistry.CHRONOSAPIEN_DNA.get()
            || stack.m_41720_() == MaltruantSpawnEggItem.MALTRUANT_SPAWN_EGG.get();
    }

    /** Shared classification used by players and loose item entities. */
    private static SourceKind classify(ItemStack stack) {
        if (isCompass(stack)) return SourceKind.BRIGHT;
        if (isDimGlowItem(stack)) return SourceKind.DIM;
        return null;
    }

    /** When a player holds both a compass and a glow item, keep the compass at full brightness. */
    private static SourceKind brighter(SourceKind a, SourceKind b) {
        if (a == SourceKind.BRIGHT || b == SourceKind.BRIGHT) return SourceKind.BRIGHT;
        if (a == SourceKind.DIM || b == SourceKind.DIM) return SourceKind.DIM;
        return null;
    }

    private static Block lightBlockFor(SourceKind kind) {
        return kind == SourceKind.BRIGHT
            ? BlockRegistry.DYNAMIC_LIGHT_BLOCK.get()
            : BlockRegistry.DIM_DYNAMIC_LIGHT_BLOCK.get();
    }

    private static boolean isDynamicLight(BlockState state) {
        return state.m_60713_(BlockRegistry.DYNAMIC_LIGHT_BLOCK.get())
            || state.m_60713_(BlockRegistry.DIM_DYNAMIC_LIGHT_BLOCK.get());
    }

    private static String playerKey(Player player) {
        UUID uuid = player.m_20148_();
        return "p:" + uuid;
    }

    private static String itemEntityKey(ItemEntity itemEntity) {
        return "i:" + itemEntity.m_19879_();
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.side.isClient()) return;
        if (!(event.level instanceof ServerLevel level)) return;

        // prevState is the live map held in OWNER_STATE, and newState is built fresh; every owner
        // not re-added this tick loses its light in the removal pass below.
        Map<String, OwnerState> prevState = OWNER_STATE.computeIfAbsent(level, k -> new HashMap<>());
        Map<String, OwnerState> newState = new HashMap<>(prevState.size() + 4);
        int budget = MAX_LIGHTS_PER_LEVEL;

        for (Player player : level.m_6907_()) {
            // Players are visited before item entities, so held items always win the shared budget
            // over dropped ones.
            if (budget < 1) break;
            if (!player.m_6084_()) continue;

            SourceKind kind = brighter(
                classify(player.m_21205_()),
                classify(player.m_21206_()));
            // A player holding nothing that glows gets no entry, which makes last tick's cells for
            // this key count as stale and be cleared.
            if (kind == null) continue;

            String key = playerKey(player);
            OwnerState prev = prevState.get(key);

            Vec3 base = entityLightSource(player);
            Vec3 vel = player.m_20184_();
            // Shifting the source by velocity times two ticks places the light ahead of a moving
            // player, e.g. velocity (0.3, 0, 0) moves it 0.6 blocks along X.
            Vec3 source = base.m_82549_(vel.m_82490_(PREDICT_TICKS));

            // Passing the previous anchor lets resolveCentre keep it and avoid moving the light
            // back and forth across a block edge.
            BlockPos centre = resolveCentre(level, source, prev != null ? prev.centre : null);
            if (centre == null) continue;

            Set<BlockPos> cells = buildGrid(level, centre);
            if (cells.isEmpty()) continue;

            newState.put(key, new OwnerState(centre, cells, kind));
            budget--;
        }

        if (budget >= 1) {
            // Search boxes of nearby players can overlap, so each item entity id is handled once
            // per tick and uses budget once.
            Set<Integer> seenItemIds = new HashSet<>();
            for (Player player : level.m_6907_()) {
                if (budget < 1) break;
                AABB box = player.m_20191_().m_82400_(ITEM_ENTITY_SEARCH_RADIUS);
                List<ItemEntity> items =
                    level.m_6443_(ItemEntity.class, box, e -> e.m_6084_() && classify(e.m_32055_()) != null);
                for (ItemEntity itemEntity : items) {
                    if (budget < 1) break;
                    // add returns false for an id already seen in another player's box.
                    if (!seenItemIds.add(itemEntity.m_19879_())) continue;

                    SourceKind kind = classify(itemEntity.m_32055_());
                    if (kind == null) continue;

                    String key = itemEntityKey(itemEntity);
                    OwnerState prev = prevState.get(key);

                    // Raised a quarter block so an item resting on the ground is measured from
                    // inside the air cell above it.
                    Vec3 base = itemEntity.m_20182_().m_82520_(0.0D, 0.25D, 0.0D);
                    Vec3 vel = itemEntity.m_20184_();
                    Vec3 source = base.m_82549_(vel.m_82490_(PREDICT_TICKS));

                    BlockPos centre = resolveCentre(level, source, prev != null ? prev.centre : null);
                    if (centre == null) continue;

                    Set<BlockPos> cells = buildGrid(level, centre);
                    if (cells.isEmpty()) continue;

                    newState.put(key, new OwnerState(centre, cells, kind));
                    budget--;
                }
            }
        }

        // Both maps are flattened the same way so the removal pass can tell which of last tick's
        // cells are still wanted.
        Map<BlockPos, Block> desired = collectDesiredCells(newState);
        Map<BlockPos, Block> previous = collectDesiredCells(prevState);

        for (Map.Entry<BlockPos, Block> entry : desired.entrySet()) {
            BlockPos pos = entry.getKey();
            Block target = entry.getValue();
            BlockState current = level.m_8055_(pos);
            // Skipping blocks that already match avoids a world update for lights that did not
            // move.
            if (current.m_60713_(target)) continue;
            // Only air or another dynamic light is overwritten, so a block placed into the cell
            // since the grid was built is never replaced.
            if (!isReplaceableForLight(current)) continue;
            level.m_7731_(pos, target.m_49966_(), LIGHT_FLAGS);
        }

        for (Map.Entry<BlockPos, Block> entry : previous.entrySet()) {
            BlockPos pos = entry.getKey();
            // A cell that is still wanted, even by another owner, is kept; only cells dropped by
            // every owner are cleared.
            if (desired.containsKey(pos)) continue;
            BlockState current = level.m_8055_(pos);
            // Checked again because the cell may have been mined or built over since last tick;
            // only our own light blocks are set back to air.
            if (!isDynamicLight(current)) continue;
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), LIGHT_FLAGS);
        }

        // Copying into the same map object keeps the WeakHashMap entry, so the unload and logout
        // handlers see this tick's state.
        prevState.clear();
        prevState.putAll(newState);
    }

    /** Flatten per-owner grids into one block → flavour map, preferring bright light when cells overlap. */
    private static Map<BlockPos, Block> collectDesiredCells(Map<String, OwnerState> state) {
        Map<BlockPos, Block> out = new HashMap<>(state.size() * GRID_CELLS_PER_OWNER);
        Block bright = BlockRegistry.DYNAMIC_LIGHT_BLOCK.get();
        Block dim = BlockRegistry.DIM_DYNAMIC_LIGHT_BLOCK.get();
        for (OwnerState owner : state.values()) {
            Block target = owner.kind == SourceKind.BRIGHT ? bright : dim;
            for (BlockPos pos : owner.cells) {
                Block existing = out.get(pos);
                // A bright block is never downgraded, so overlapping compass and DNA owners give
                // bright light whatever order the map is iterated in.
                if (existing == bright) continue;
                out.put(pos, target);
            }
        }
        return out;
    }

    /** Build the XZ grid of cells around the anchor using {@link #GRID_RADIUS}. */
    private static Set<BlockPos> buildGrid(ServerLevel level, BlockPos centre) {
        Set<BlockPos> cells = new HashSet<>(GRID_CELLS_PER_OWNER);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -GRID_RADIUS; dx <= GRID_RADIUS; dx++) {
            for (int dz = -GRID_RADIUS; dz <= GRID_RADIUS; dz++) {
                // The grid stays on the anchor's Y level; only X and Z are spread.
                cursor.m_122178_(centre.m_123341_() + dx, centre.m_123342_(), centre.m_123343_() + dz);
                if (!isReplaceableForLight(level.m_8055_(cursor))) continue;
                // The mutable cursor is reused, so an immutable copy is stored; storing the cursor
                // itself would leave every entry at the last position.
                cells.add(cursor.m_7949_());
            }
        }
        return cells;
    }

    /**
     * Horizontal centre of the player's bounding box, at 55% of the player's height.
     */
    private static Vec3 entityLightSource(Player player) {
        AABB bb = player.m_20191_();
        double cx = (bb.f_82288_ + bb.f_82291_) * 0.5D;
        double cz = (bb.f_82290_ + bb.f_82293_) * 0.5D;
        // Measured from the bottom of the box, e.g. a height of 1.8 puts the source 0.99 blocks
        // above the feet.
        double cy = bb.f_82289_ + player.m_20206_() * 0.55D;
        return new Vec3(cx, cy, cz);
    }

    /**
     * Keeps the previous anchor while the source stays within {@link #HYSTERESIS} of its
     * centre and it is still replaceable; otherwise picks a new spot via {@link #pickLightPos}.
     */
    private static BlockPos resolveCentre(ServerLevel level, Vec3 source, BlockPos previous) {
        if (previous != null) {
            double pcx = previous.m_123341_() + 0.5D;
            double pcy = previous.m_123342_() + 0.5D;
            double pcz = previous.m_123343_() + 0.5D;
            double dx = source.f_82479_ - pcx;
            double dy = source.f_82480_ - pcy;
            double dz = source.f_82481_ - pcz;
            // Compared in squared units; a source within 0.55 blocks of the old block's centre
            // keeps the old anchor.
            if (dx * dx + dy * dy + dz * dz <= HYSTERESIS_SQR) {
                BlockState prevState = level.m_8055_(previous);
                // If the old anchor has since been filled, the light moves even inside the
                // hysteresis range.
                if (isReplaceableForLight(prevState)) {
                    return previous;
                }
                // fall through and find a new spot
            }
        }
        return pickLightPos(level, source);
    }

    /**
     * Prefer the block containing the predicted point, then a touching cell.
     * Returns null if none of them is replaceable.
     */
    private static BlockPos pickLightPos(ServerLevel level, Vec3 source) {
        // Each coordinate is floored, so a source at x = -0.2 falls in block -1.
        BlockPos centre = BlockPos.m_274446_(source);
        if (isReplaceableForLight(level.m_8055_(centre))) return centre;

        // Fallback to six-neighbour ring if the source is embedded in terrain.
        BlockPos[] candidates = new BlockPos[] {
            centre.m_7494_(), centre.m_7495_(), centre.m_122012_(), centre.m_122019_(), centre.m_122029_(), centre.m_122024_()
        };
        // Tried in order: above, below, north, south, east, west; the first free cell wins, so
        // light tends to go up out of terrain.
        for (BlockPos candidate : candidates) {
            if (isReplaceableForLight(level.m_8055_(candidate))) return candidate;
        }
        return null;
    }

    /**
     * Whether we can overwrite {@code state} when placing a light: air, or one of
     * our own dynamic light blocks, so placing a second owner's light block does
     * not get blocked.
     */
    private static boolean isReplaceableForLight(BlockState state) {
        // Counting existing dynamic lights as replaceable lets an owner take over a cell another
        // owner lit, and lets a cell switch between bright and dim.
        return state.m_60795_() || isDynamicLight(state);
    }

    /**
     * Sweep every dynamic light we placed in a level when it's being torn down
     * and drop the level's tracker entry.
     */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Removing the entry before clearing means a tick that runs later starts with an empty
        // tracker for this level.
        Map<String, OwnerState> state = OWNER_STATE.remove(level);
        if (state == null) return;
        clearOwnerStateInLevel(level, state);
    }

    /** Ensure every dim we own a tracker for is wiped on clean shutdown. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        net.minecraft.server.MinecraftServer server = event.getServer();
        if (server == null) return;
        for (ServerLevel level : server.m_129785_()) {
            Map<String, OwnerState> state = OWNER_STATE.remove(level);
            // Empty trackers are skipped because they hold no cells to clear.
            if (state == null || state.isEmpty()) continue;
            clearOwnerStateInLevel(level, state);
        }
    }

    /** Remove this player's dynamic light block immediately when they leave the server. */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        clearOwnerKey(level, playerKey(player));
    }

    /** Remove this player from the old dimension's tracker and world as soon as they warp away. */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        Player player = event.getEntity();
        net.minecraft.server.MinecraftServer server = player.m_20194_();
        if (server == null) return;
        // The light is cleared in the level the player left, as the tick handler no longer visits
        // them there.
        ServerLevel from = server.m_129880_(event.getFrom());
        if (from == null) return;
        clearOwnerKey(from, playerKey(player));
    }

    private static void clearOwnerKey(ServerLevel level, String ownerKey) {
        Map<String, OwnerState> state = OWNER_STATE.get(level);
        if (state == null) return;
        // Only this owner's entry is removed, so next tick's removal pass does not see these cells
        // again.
        OwnerState owner = state.remove(ownerKey);
        if (owner == null) return;
        for (BlockPos pos : owner.cells) {
            BlockState current = level.m_8055_(pos);
            // Only our light blocks are set to air, even if cells overlap another owner; the next
            // tick puts that owner's light back.
            if (!isDynamicLight(current)) continue;
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), LIGHT_FLAGS);
        }
    }

    private static void clearOwnerStateInLevel(ServerLevel level, Map<String, OwnerState> state) {
        // Cells are collected first and the map is cleared after, so nothing changes the map while
        // it is being read.
        List<BlockPos> stale = new ArrayList<>(state.size() * GRID_CELLS_PER_OWNER);
        for (OwnerState owner : state.values()) stale.addAll(owner.cells);
        for (BlockPos pos : stale) {
            BlockState current = level.m_8055_(pos);
            if (!isDynamicLight(current)) continue;
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), LIGHT_FLAGS);
        }
        state.clear();
    }
}
