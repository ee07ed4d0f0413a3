/*
 * Records a rolling history of world state around players and later replays it backwards inside a
 * sphere to undo recent changes. onServerTick either advances the single active RewindTask or,
 * every second tick, clusters ready players into merged zones per dimension and captures entity
 * states there. It folds those states, plus the block, block-entity, pickup, drop, particle and
 * projectile-launch buffers filled by the public record methods between snapshots, into a
 * TickSnapshot pushed onto the front of a capped history. startRewind resets the per-rewind
 * trackers and creates a RewindTask that consumes one snapshot per server tick, newest first.
 * finishRewind then tears the rewind down and opens a short window in which isExplosionSuppressed
 * stays true.
 */
package chrono.time;

import chrono.Chrono;
import chrono.block.BlockRegistry;
import chrono.network.ChronoNetwork;
import chrono.network.packet.GrayScalePacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.entity.vehicle.MinecartTNT;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * One shared instance is reached through get(). Recording and rewinding never run together: every
 * record method returns early, or diverts to a rewind-only tracker, while activeTask is set.
 */
public class TimeManager {
    private static final TimeManager INSTANCE = new TimeManager();
    /**
     * Cap on stored snapshots. At most one snapshot is added every second tick, so 200 snapshots
     * span at least 400 server ticks. Ticks with nothing recorded add no snapshot, so the real
     * span can be longer.
     */
    private static final int MAX_HISTORY = 200;
    /**
     * Radius of every sphere used here: recording zones around players, block-change filtering,
     * and the area a rewind touches around its center.
     */
    private static final double RECORD_RADIUS = 16.0;
    /**
     * Squared form (256.0), so checks can compare against m_82557_ results without taking a square
     * root.
     */
    private static final double RECORD_RADIUS_SQ = RECORD_RADIUS * RECORD_RADIUS;
    private static final double MERGE_DISTANCE_SQ = 16.0 * 16.0; // Merge zones within 16 blocks
    /**
     * isPlayerReadyForRecording ignores players whose f_19797_ is below this value. Such players
     * neither create zones nor get recorded themselves.
     */
    private static final int PLAYER_RECORD_WARMUP_TICKS = 80;
    /**
     * Counts only ticks that run while no rewind is active. Odd values skip recording, which gives
     * the every-second-tick cadence.
     */
    private int tickCounter = 0;
    /**
     * Set by startRewind. restorePlayer reads it to skip the caster, and finishRewind reads it to
     * remove the two tags from the caster.
     */
    private UUID casterUuid;
    /**
     * Remembers exactly which players were sent the gray packet at rewind start. clearRewindGray
     * can then reset those same players even if they have since walked out of range.
     */
    private final Set<UUID> rewindGrayRecipients = ConcurrentHashMap.newKeySet();
    private boolean includeCasterInRewind;
    /**
     * Newest snapshot first: index 0 is the most recent. RewindTask reads it by index via
     * readOffset. Nothing else modifies it during a rewind, because onServerTick returns before
     * the recording branch.
     */
    private final LinkedList<TickSnapshot> history = new LinkedList<>();
    /**
     * Keeps the first state seen for each position since the last snapshot, so each snapshot holds
     * the oldest state of its interval.
     */
    private final Map<BlockPos, BlockState> blockBuffer = new ConcurrentHashMap<>();
    /**
     * Latched by the first saveBlockState after clearBuffers. Changes in any other dimension are
     * dropped until the next clear, so each snapshot's blocks belong to one dimension.
     */
    private volatile ResourceKey<Level> blockBufferDimension;
    /**
     * Plain lists cleared by clearBuffers after every snapshot attempt. Pickups and drops alone
     * never cause a snapshot to be saved, so without other activity they are discarded.
     */
    private final List<PickUpRecord> pickUpBuffer = new ArrayList<>();
    private final List<DropRecord> dropBuffer = new ArrayList<>();
    private final List<ParticleRecord> particleBuffer = new ArrayList<>();

    public static TimeManager get() {
        return INSTANCE;
    }

    /**
     * A rewind is active exactly while activeTask is non-null. finishRewind nulls it last.
     */
    public boolean isRewinding() {
        return activeTask != null;
    }

    private RewindTask activeTask = null;
    /**
     * Server tick value (from m_129921_) before which explosions remain suppressed after a rewind
     * ends.
     */
    private long postRewindSuppressUntilTick = 0;
    private static final int POST_REWIND_SUPPRESS_TICKS = 40;

    /**
     * True during a rewind, and afterwards until m_129921_ reaches the stored limit. For example,
     * a rewind finishing at tick 1000 keeps this true through tick 1039. With no running server it
     * returns false.
     */
    public boolean isExplosionSuppressed() {
        if (isRewinding()) return true;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return false;
        return server.m_129921_() < postRewindSuppressUntilTick;
    }

    /**
     * NBT captured from m_187480_, taken only when a position is first added to blockBuffer, so it
     * pairs with the state stored there.
     */
    private final Map<BlockPos, CompoundTag> blockEntityBuffer = new ConcurrentHashMap<>();
    /**
     * UUIDs of entities created by resurrectEntity. They are cleared at startRewind, not at
     * finish, so getRewindingSpawnedEntities still reflects the last rewind afterwards. The
     * cleanup loops use them to catch entities absent from every historical snapshot.
     */
    private final Set<UUID> rewindingSpawnedEntities = Collections.newSetFromMap(new ConcurrentHashMap<>());

    // 追踪记录期间死亡的实体的掉落物
    private final Map<UUID, Set<UUID>> deathDropTracker = new ConcurrentHashMap<>();

    // 追踪记录期间死亡的实体，用于回溯时清理其掉落物
    private final Set<UUID> entitiesThatDiedDuringRecording = ConcurrentHashMap.newKeySet();

    // 追踪回溯期间死亡实体的掉落物UUID（用于清理）
    private final Map<UUID, Set<UUID>> rewindDeathDropTracker = new ConcurrentHashMap<>();

    // 追踪回溯期间玩家主动丢弃的物品UUID，用于在时间回溯到丢弃前清理它们
    private final Map<UUID, Set<UUID>> rewindPlayerDropsTracker = new ConcurrentHashMap<>();

    // 回溯期间从快照复活的实体，清理掉落物时跳过它们
    private final Set<UUID> resurrectedFromSnapshot = Collections.newSetFromMap(new ConcurrentHashMap<>());

    // Track projectile launches for restoring inventory when time rewinds
    private final Map<UUID, ProjectileLaunchRecord> projectileLaunchBuffer = new ConcurrentHashMap<>();

    // 追踪回溯期间玩家发射的投射物，用于回溯到发射时刻时清理它们
    private final Map<UUID, ProjectileLaunchRecord> rewindProjectileLaunches = new ConcurrentHashMap<>();

    // Cache for merged zones (updated once per tick to avoid per-block recalculation)
    private final Map<ServerLevel, CachedMergedZones> mergedZoneCache = new ConcurrentHashMap<>();

    /**
     * One ready player's UUID and position at the moment zones are built; merged into MergedZone
     * clusters.
     */
    private static final class PlayerZone {
        public final UUID playerUuid;
        public final Vec3 center;

        PlayerZone(UUID playerUuid, Vec3 center) {
            this.playerUuid = playerUuid;
            this.center = center;
        }
    }

    /**
     * Merged zones for a level, tagged with the level's m_46467_ value. getMergedZones reuses them
     * only while that value is unchanged.
     */
    private static final class CachedMergedZones {
        public final long gameTime;
        public final List<MergedZone> zones;

        CachedMergedZones(long gameTime, List<MergedZone> zones) {
            this.gameTime = gameTime;
            this.zones = zones;
        }
    }

    // 追踪实体死亡时即将掉落的经验，几 tick 内与新经验球匹配进行 deathDropTracker 关联
    private final Map<UUID, PendingExperienceDrop> pendingExperienceDrops = new ConcurrentHashMap<>();

    // 回溯期间接触过的“自行引爆”实体（TNT、TNT 矿车、苦力怕、火球、凋灵之首、AbstractHurtingProjectile 子类、末影水晶）
    // 回溯结束时若这些实体仍存活，则强制 discard，避免它们再次爆炸
    private final Set<UUID> selfDetonatorsTouchedDuringRewind = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Runs every server tick. During a rewind it advances the task and returns. Otherwise, on even
     * counter values, it builds zones, records entities and stores a snapshot.
     */
    public void onServerTick(MinecraftServer server) {
        if (isRewinding()) {
            try {
                // tick returns true once no frames remain. Any throwable also ends the rewind, so
                // tags, gray screens and activeTask are always cleaned up rather than left stuck.
                if (activeTask.tick(server)) finishRewind(server);
            } catch (Throwable t) {
                Chrono.LOGGER.error("Time rewind aborted after an unrecoverable server-side error", t);
                finishRewind(server);
            }
            return;
        }

        tickCounter++;
        if (tickCounter % 2 != 0) return; // Record every 2 ticks
        Map<ServerLevel, List<PlayerZone>> dimensionZones = new HashMap<>();
        // Only ready players form zones. Each is grouped under its own level, so zones never span
        // dimensions.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!isPlayerReadyForRecording(player)) continue;
            ServerLevel level = player.m_284548_();
            Vec3 pos = player.m_20182_();
            
            // Collect all player zones per dimension for merging later
            dimensionZones.computeIfAbsent(level, k -> new ArrayList<>())
                         .add(new PlayerZone(player.m_20148_(), pos));
        }
        
        // Merge overlapping zones per dimension
        Map<ServerLevel, List<MergedZone>> mergedZones = new HashMap<>();
        for (Map.Entry<ServerLevel, List<PlayerZone>> entry : dimensionZones.entrySet()) {
            ServerLevel level = entry.getKey();
            List<MergedZone> zones = entry.getValue().isEmpty() ? Collections.emptyList() : mergeZones(entry.getValue());
            // Refreshes the cache so block changes reported later in the same game tick reuse
            // these zones. Levels without ready players are not refreshed here; getMergedZones
            // recomputes for them when needed.
            mergedZoneCache.put(level, new CachedMergedZones(level.m_46467_(), zones));
            mergedZones.put(level, zones);
        }
        
        // Now record entities in merged zones
        Map<UUID, EntityState> entityStates = new HashMap<>();
        // Stops items and orbs from being serialized again when several zones' boxes overlap them.
        Set<UUID> recordedDrops = new HashSet<>();
        
        for (Map.Entry<ServerLevel, List<MergedZone>> entry : mergedZones.entrySet()) {
            ServerLevel level = entry.getKey();
            List<MergedZone> zones = entry.getValue();
            
            for (MergedZone zone : zones) {
                // Record players in merged zone
                for (ServerPlayer player : level.m_6907_()) {
                    if (isPlayerReadyForRecording(player) && isEntityInZone(player, zone)) {
                        EntityState state = tryCreateEntityState(player);
                        if (state != null) {
                            entityStates.putIfAbsent(player.m_20148_(), state);
                        }
                    }
                }
                
                // The box is the union of 32-block cubes around the zone's centers. It only
                // narrows the query; isEntityInZone then enforces the true spheres.
                AABB zoneArea = zone.getBoundingBox();
                List<Entity> entitiesInZone = level.m_6249_((Entity)null, zoneArea, 
                    e -> !(e instanceof ServerPlayer) && // 排除玩家，因为已经单独记录了
                         !e.m_19880_().contains("chrono_altar_offering") && // 排除祭坛供奉物
                         !e.m_19880_().contains("Maltruant") && // 排除 Maltruant
                         !e.m_19880_().contains("time_beast")); // 排除时间兽
                

                for (Entity entity : entitiesInZone) {
                    if (entity == null || entity.m_213877_()) continue;
                    if (!isEntityInZone(entity, zone)) continue;

                    // Items and orbs are recorded regardless of state. Other entities are recorded
                    // only if they are projectiles or living entities with m_21223_ above zero.
                    // Any other kind (minecarts, for example) is never stored.
                    if (entity instanceof ItemEntity || entity instanceof ExperienceOrb) {
                        if (!recordedDrops.contains(entity.m_20148_())) {
                            EntityState state = tryCreateEntityState(entity);
                            if (state != null) {
                                entityStates.put(entity.m_20148_(), state);
                                recordedDrops.add(entity.m_20148_());
                            }
                        }
                    } else if (entity instanceof Projectile || (entity instanceof LivingEntity le && le.m_21223_() > 0.0f)) {
                        // 记录区域内的投射物和活着的生物
                        EntityState state = tryCreateEntityState(entity);
                        if (state != null) {
                            entityStates.putIfAbsent(entity.m_20148_(), state);
                        }
                    }
                }
            }
        }
        
        // 只有当存在实体、方块、粒子或投射物记录时才保存快照
        if (!entityStates.isEmpty() || !blockBuffer.isEmpty() || !particleBuffer.isEmpty() || !projectileLaunchBuffer.isEmpty()) {
            // 快照保存方块、方块实体、拾取/丢弃、粒子、实体状态和投射物发射记录
            history.addFirst(new TickSnapshot(server.m_129783_().m_46468_(), blockBufferDimension,
                    new HashMap<>(blockBuffer), new HashMap<>(blockEntityBuffer),
                    new ArrayList<>(pickUpBuffer), new ArrayList<>(dropBuffer),
                    new ArrayList<>(particleBuffer), entityStates, new ArrayList<>(projectileLaunchBuffer.values())));
        }

        // 保存（或尝试保存）快照后清空缓冲区
        clearBuffers();

        // At most one snapshot is added per call, so dropping one oldest entry keeps the size at
        // or below MAX_HISTORY.
        if (history.size() > MAX_HISTORY) history.removeLast();
    }

    /**
     * A cluster of player centers. Membership is the union of 16-block spheres around them, never
     * the box.
     */
    private static class MergedZone {
        final List<UUID> playerUuids = new ArrayList<>();
        final List<Vec3> centers = new ArrayList<>();

        void addPlayer(PlayerZone zone) {
            playerUuids.add(zone.playerUuid);
            centers.add(zone.center);
        }

        /**
         * Union of the cubes around every center. Example: centers (0,64,0) and (20,64,0) give x
         * -16..36, y 48..80, z -16..16. mergeZones always adds one center before use, so the
         * extreme starting values never leak out.
         */
        AABB getBoundingBox() {
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
            for (Vec3 center : centers) {
                minX = Math.min(minX, center.f_82479_ - RECORD_RADIUS);
                minY = Math.min(minY, center.f_82480_ - RECORD_RADIUS);
                minZ = Math.min(minZ, center.f_82481_ - RECORD_RADIUS);
                maxX = Math.max(maxX, center.f_82479_ + RECORD_RADIUS);
                maxY = Math.max(maxY, center.f_82480_ + RECORD_RADIUS);
                maxZ = Math.max(maxZ, center.f_82481_ + RECORD_RADIUS);
            }
            return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        }

        /**
         * True if pos lies within 16 blocks of any member center (squared distance at most 256).
         */
        boolean isNear(Vec3 pos) {
            for (Vec3 center : centers) {
                if (center.m_82557_(pos) <= RECORD_RADIUS_SQ) return true;
            }
            return false;
        }
    }

    /**
     * Greedy transitive clustering. Each unassigned player seeds a cluster, which is rescanned
     * until a full pass adds nobody. Example: players at x=0, 12 and 24 end up together, because
     * 12 joins 0 and then 24 joins through 12, although 24 is not within 16 of 0. Merging uses
     * center-to-center distance of 16, not 32. A repeated UUID is added only once.
     */
    private List<MergedZone> mergeZones(List<PlayerZone> zones) {
        List<MergedZone> merged = new ArrayList<>();
        Set<UUID> assigned = new HashSet<>();

        for (PlayerZone zone : zones) {
            if (assigned.contains(zone.playerUuid)) continue;

            MergedZone mergedZone = new MergedZone();
            mergedZone.addPlayer(zone);
            assigned.add(zone.playerUuid);

            // Find all zones that should merge with this one
            boolean foundMore = true;
            while (foundMore) {
                foundMore = false;
                for (PlayerZone other : zones) {
                    if (assigned.contains(other.playerUuid)) continue;
                    if (mergedZone.isNear(other.center)) {
                        mergedZone.addPlayer(other);
                        assigned.add(other.playerUuid);
                        foundMore = true;
                    }
                }
            }

            merged.add(mergedZone);
        }

        return merged;
    }

    /**
     * Same sphere test as MergedZone.isNear, applied to the entity's m_20182_ position.
     */
    private boolean isEntityInZone(Entity entity, MergedZone zone) {
        Vec3 entityPos = entity.m_20182_();
        for (Vec3 center : zone.centers) {
            if (entityPos.m_82557_(center) <= RECORD_RADIUS_SQ) return true;
        }
        return false;
    }

    /**
     * Replaces any earlier recipient set. Only players within 16 blocks of the rewind center at
     * start time get the 0.25 gray packet; players who arrive later are not added.
     */
    private void beginRewindGray(ServerLevel level, Vec3 center) {
        rewindGrayRecipients.clear();
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20182_().m_82557_(center) <= RECORD_RADIUS_SQ) {
                rewindGrayRecipients.add(player.m_20148_());
                ChronoNetwork.sendToPlayer(new GrayScalePacket(0.25F, 1.0F, 1.0F, 1.0F), player);
            }
        }
    }

    /**
     * Iterates over a copy. Players no longer found by UUID get no packet but are still removed
     * from the set.
     */
    private void clearRewindGray(MinecraftServer server) {
        for (UUID uuid : new HashSet<>(rewindGrayRecipients)) {
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            if (player != null) {
                ChronoNetwork.sendToPlayer(new GrayScalePacket(1.0F, 1.0F, 1.0F, 1.0F), player);
            }
        }
        rewindGrayRecipients.clear();
    }

    /**
     * Order matters. activeTask is nulled last, so isRewinding stays true while self-detonators
     * are discarded, and any record calls triggered then go to rewind trackers. A failure while
     * discarding is logged so the task is still cleared.
     */
    private void finishRewind(MinecraftServer server) {
        // 移除施法者身上的回溯标签
        if (casterUuid != null) {
            ServerPlayer caster = server.m_6846_().m_11259_(casterUuid);
            if (caster != null) {
                caster.m_20137_("rewind_time_timer");
                caster.m_20137_("rewind_time_now");
            }
        }
        clearRewindGray(server);
        // Starts the 40-tick window read by isExplosionSuppressed.
        postRewindSuppressUntilTick = server.m_129921_() + POST_REWIND_SUPPRESS_TICKS;

        try { discardResurrectedSelfDetonators(server); }
        catch (RuntimeException e) { Chrono.LOGGER.warn("Failed to discard rewound self-detonators", e); }

        activeTask = null;
    }

    /**
     * Also resets the dimension latch, so the next interval's first block change may come from any
     * dimension.
     */
    private void clearBuffers() {
        blockBuffer.clear();
        blockBufferDimension = null;
        blockEntityBuffer.clear();
        pickUpBuffer.clear();
        dropBuffer.clear();
        particleBuffer.clear();
        projectileLaunchBuffer.clear();
    }

    private boolean isPlayerReadyForRecording(ServerPlayer player) {
        return player != null && player.f_19797_ >= PLAYER_RECORD_WARMUP_TICKS;
    }

    /**
     * The caller supplies the state from before the change. Calls during a rewind are ignored, so
     * blocks restored by RewindTask are not recorded again.
     */
    public void recordBlockChange(ServerLevel level, BlockPos pos, BlockState oldState) {
        if (isRewinding()) return;
        List<MergedZone> mergedZones = getMergedZones(level);
        if (mergedZones.isEmpty() || !isNearAnyPlayer(mergedZones, pos)) return;
        recordBlockChangeInternal(level, pos, oldState);
    }

    /**
     * Reads each position's current state as the old state, so it must be called before the blocks
     * change. States for which m_60795_ is true are skipped.
     */
    public void recordBlockChanges(ServerLevel level, Collection<BlockPos> positions) {
        if (isRewinding() || positions.isEmpty()) return;
        List<MergedZone> mergedZones = getMergedZones(level);
        if (mergedZones.isEmpty()) return;
        for (BlockPos pos : positions) {
            BlockState oldState = level.m_8055_(pos);
            if (oldState.m_60795_() || !isNearAnyPlayer(mergedZones, pos)) continue;
            recordBlockChangeInternal(level, pos, oldState);
        }
    }

    /**
     * Saves the changed position plus all six neighbours that are not m_60795_. Neighbours skip
     * the zone check and store their present state. Because the first capture per position wins,
     * an earlier recorded state is never overwritten.
     */
    private void recordBlockChangeInternal(ServerLevel level, BlockPos pos, BlockState oldState) {
        saveBlockState(level, pos, oldState);
        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = pos.m_121945_(dir);
            BlockState neighborState = level.m_8055_(neighborPos);
            if (!neighborState.m_60795_()) saveBlockState(level, neighborPos, neighborState);
        }
    }

    /**
     * Tests the block's center. Example: BlockPos(10,64,-3) is checked as (10.5,64.5,-2.5) against
     * every member center of every zone.
     */
    private boolean isNearAnyPlayer(List<MergedZone> mergedZones, BlockPos pos) {
        // Simple distance check against the block center
        double px = pos.m_123341_() + 0.5;
        double py = pos.m_123342_() + 0.5;
        double pz = pos.m_123343_() + 0.5;
        Vec3 blockPos = new Vec3(px, py, pz);

        for (MergedZone zone : mergedZones) {
            if (zone.isNear(blockPos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the cache when it was built in the same game tick. Otherwise it rebuilds from the
     * level's ready players and caches the result. An empty list makes the record methods return
     * without saving.
     */
    private List<MergedZone> getMergedZones(ServerLevel level) {
        long gameTime = level.m_46467_();
        CachedMergedZones cachedZones = mergedZoneCache.get(level);
        if (cachedZones != null && cachedZones.gameTime == gameTime) {
            return cachedZones.zones;
        }

        List<PlayerZone> zones = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            if (!isPlayerReadyForRecording(player)) continue;
            zones.add(new PlayerZone(player.m_20148_(), player.m_20182_()));
        }
        List<MergedZone> mergedZones = zones.isEmpty() ? Collections.emptyList() : mergeZones(zones);
        mergedZoneCache.put(level, new CachedMergedZones(gameTime, mergedZones));
        return mergedZones;
    }

    /**
     * Positions from a dimension other than the latched one are dropped for this interval. Only
     * the first state per position is kept, and the block-entity tag is read from the level at the
     * moment of that first save.
     */
    private void saveBlockState(ServerLevel level, BlockPos pos, BlockState state) {
        if (blockBufferDimension != null && !blockBufferDimension.equals(level.m_46472_())) return;

        blockBufferDimension = level.m_46472_();
        BlockPos immutablePos = pos.m_7949_();
        if (!blockBuffer.containsKey(immutablePos)) {
            blockBuffer.put(immutablePos, state);
            BlockEntity be = level.m_7702_(immutablePos);
            if (be != null) {
                blockEntityBuffer.put(immutablePos, be.m_187480_());
            }
        }
    }

    /**
     * Stores a copy of the stack together with the player's dimension and position. RewindTask
     * later removes that much of the item from the player's inventory.
     */
    public void recordPickUp(ServerPlayer player, ItemStack stack) {
        // 时间炸弹物品不被记录回溯
        if (isTimeBombItemStack(stack)) return;
        if (!isRewinding()) {
            pickUpBuffer.add(new PickUpRecord(player.m_20148_(), stack.m_41777_(), player.m_9236_().m_46472_(), player.m_20182_()));
        }
    }
    /**
     * Outside a rewind it buffers a DropRecord for the snapshot. During a rewind it only remembers
     * the item UUID per player, and restorePlayer discards those items when the player is
     * restored.
     */
    public void recordDrop(ServerPlayer player, UUID itemUuid, ItemStack stack) {
        // 时间炸弹物品不被记录回溯
        if (isTimeBombItemStack(stack)) return;
        if (isRewinding()) {
            // 时间回溯期间：记录玩家主动丢弃的物品，用于在回溯到丢弃前清理它们
            Set<UUID> droppedItems = rewindPlayerDropsTracker.computeIfAbsent(player.m_20148_(), k -> ConcurrentHashMap.newKeySet());
            droppedItems.add(itemUuid);
        } else {
            dropBuffer.add(new DropRecord(player.m_20148_(), itemUuid, stack.m_41777_(), player.m_9236_().m_46472_(), player.m_20182_()));
        }
    }
    /**
     * Buffered only while not rewinding. Nothing here checks whether the position lies inside any
     * zone; the rewind side filters by distance to its center.
     */
    public void recordParticle(net.minecraft.core.particles.ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (!isRewinding()) particleBuffer.add(new ParticleRecord(type, x, y, z, count, dx, dy, dz, speed));
    }

    /**
     * Keyed by projectile UUID, so a second launch record for the same projectile replaces the
     * first. Launches during a rewind go to the map that cleanupRewindPlayerProjectiles drains.
     */
    public void recordProjectileLaunch(UUID shooterUUID, UUID projectileUUID, ItemStack itemStack, String entityType) {
        if (isRewinding()) {
            // 时间回溯期间：记录到 rewind 专用 buffer
            rewindProjectileLaunches.put(projectileUUID, new ProjectileLaunchRecord(shooterUUID, projectileUUID, itemStack.m_41777_(), entityType));
        } else {
            // 普通记录期间：记录到正常 buffer
            projectileLaunchBuffer.put(projectileUUID, new ProjectileLaunchRecord(shooterUUID, projectileUUID, itemStack.m_41777_(), entityType));
        }
    }

    /**
     * Affects only the current buffers. Records already copied into stored snapshots remain.
     */
    public void removeProjectileTracking(UUID projectileUUID) {
        projectileLaunchBuffer.remove(projectileUUID);
        rewindProjectileLaunches.remove(projectileUUID);
    }

    // 记录实体死亡时的掉落物UUID
    public void recordDeathDrops(UUID entityUuid, Collection<ItemEntity> drops) {
        if (drops == null || drops.isEmpty()) return;
        Set<UUID> dropUuids = isRewinding()
                ? rewindDeathDropTracker.computeIfAbsent(entityUuid, k -> ConcurrentHashMap.newKeySet())
                : deathDropTracker.computeIfAbsent(entityUuid, k -> ConcurrentHashMap.newKeySet());
        for (ItemEntity item : drops) {
            dropUuids.add(item.m_20148_());
        }
        // Track that this entity died during recording (only if not in rewind)
        if (!isRewinding()) {
            entitiesThatDiedDuringRecording.add(entityUuid);
        }
    }

    /**
     * Links an orb to the entity that dropped it. The entry stays in deathDropTracker until
     * consumeDeathDrops is called for that entity.
     */
    public void recordDeathXp(UUID entityUuid, UUID xpOrbUuid) {
        if (isRewinding()) return;
        Set<UUID> dropUuids = deathDropTracker.computeIfAbsent(entityUuid, k -> ConcurrentHashMap.newKeySet());
        dropUuids.add(xpOrbUuid);
        entitiesThatDiedDuringRecording.add(entityUuid);
    }

    /**
     * The entry expires two game ticks after the death. Example: a death at 500 expires at 502,
     * and since removal needs expiresAtTick < current time, orbs appearing at 500, 501 or 502 can
     * still match. Errors are printed rather than thrown.
     */
    public void queueDeathExperienceTracking(ServerLevel level, UUID entityUuid, Vec3 pos) {
        if (isRewinding()) return;
        if (level == null || entityUuid == null || pos == null) return;
        try {
            long expiresAt = level.m_46467_() + 2L;
            pendingExperienceDrops.put(entityUuid, new PendingExperienceDrop(level, pos, expiresAt));
        } catch (Throwable t) {
            System.err.println("[chrono][TimeManager] queueDeathExperienceTracking suppressed: " + t);
        }
    }

    /**
     * Picks the pending death nearest to the orb, within 4 blocks (squared distance at most 16).
     * On a tie, the later entry in iteration order wins because of <=. Expired entries are pruned
     * only during this scan. The matched entry is not removed, so several orbs can attach to one
     * death. Levels are compared by reference.
     */
    public void tryRecordDeathXpOrb(ServerLevel level, ExperienceOrb orb) {
        if (isRewinding()) return;

        long currentTime = level.m_46467_();
        UUID matchedEntityUuid = null;
        // Match within 4 blocks
        double bestDistanceSq = 16.0;

        Iterator<Map.Entry<UUID, PendingExperienceDrop>> iterator = pendingExperienceDrops.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingExperienceDrop> entry = iterator.next();
            PendingExperienceDrop pendingDrop = entry.getValue();
            if (pendingDrop.expiresAtTick < currentTime) {
                iterator.remove();
                continue;
            }
            if (pendingDrop.level != level) continue;
            double distanceSq = pendingDrop.pos.m_82557_(orb.m_20182_());
            if (distanceSq <= bestDistanceSq) {
                bestDistanceSq = distanceSq;
                matchedEntityUuid = entry.getKey();
            }
        }

        if (matchedEntityUuid != null) {
            recordDeathXp(matchedEntityUuid, orb.m_20148_());
        }
    }

    // 获取并清除实体的死亡掉落物追踪
    public Set<UUID> consumeDeathDrops(UUID entityUuid) {
        Set<UUID> result = new HashSet<>();

        Set<UUID> recordingDrops = deathDropTracker.remove(entityUuid);
        if (recordingDrops != null) {
            result.addAll(recordingDrops);
        }

        Set<UUID> rewindDrops = rewindDeathDropTracker.remove(entityUuid);
        if (rewindDrops != null) {
            result.addAll(rewindDrops);
        }

        return result;
    }

    public boolean didEntityDieDuringRecording(UUID entityUuid) {
        return entitiesThatDiedDuringRecording.contains(entityUuid);
    }

    /**
     * 回溯结束后，丢弃仍存活的"自行引爆"实体（回溯期间接触过的，或回溯期间生成的），避免它们再次爆炸。
     */
    private void discardResurrectedSelfDetonators(MinecraftServer server) {
        // 先复制 UUID 集合再遍历
        java.util.Set<UUID> candidates = new java.util.HashSet<>();
        candidates.addAll(selfDetonatorsTouchedDuringRewind);
        // 同时检查回溯期间生成的实体
        candidates.addAll(rewindingSpawnedEntities);
        for (UUID uuid : candidates) {
            for (ServerLevel lvl : server.m_129785_()) {
                Entity e = lvl.m_8791_(uuid);
                if (e != null && e.m_6084_()) {
                    if (isSelfDetonator(e)) e.m_146870_();
                    break;
                }
            }
        }
        selfDetonatorsTouchedDuringRewind.clear();
    }

    // 供 RewindTask 在同步或复活实体后调用，识别可能自行引爆的实体类型
    void markSelfDetonatorIfApplicable(Entity e) {
        if (e == null) return;
        if (isSelfDetonator(e)) {
            selfDetonatorsTouchedDuringRewind.add(e.m_20148_());
        }
    }

    private static boolean isSelfDetonator(Entity e) {
        if (e instanceof PrimedTnt) return true;
        if (e instanceof MinecartTNT) return true;
        if (e instanceof Creeper) return true;
        if (e instanceof Fireball) return true;
        if (e instanceof WitherSkull) return true;
        if (e instanceof AbstractHurtingProjectile) return true;
        if (e instanceof EndCrystal) return true;
        return false;
    }

    /**
     * Keeps the caster out of player restoration by default.
     */
    public void startRewind(ServerLevel level, Vec3 center, int ticks, ServerPlayer caster) {
        startRewind(level, center, ticks, caster, false);
    }

    /**
     * A second request while a rewind runs is ignored. ticks counts snapshots, not server ticks.
     * Example: a request for 300 with 120 snapshots stored replays 120 frames; zero or a negative
     * value ends on the first task tick. caster may be null. deathDropTracker and
     * entitiesThatDiedDuringRecording are not cleared here.
     */
    public void startRewind(ServerLevel level, Vec3 center, int ticks, ServerPlayer caster, boolean includeCasterInRewind) {
        if (isRewinding()) {
            Chrono.LOGGER.debug("Ignoring rewind request while another rewind is already active");
            return;
        }
        this.rewindingSpawnedEntities.clear();
        this.selfDetonatorsTouchedDuringRewind.clear();
        this.rewindDeathDropTracker.clear();
        this.rewindPlayerDropsTracker.clear();
        this.resurrectedFromSnapshot.clear();
        this.rewindProjectileLaunches.clear();
        this.pendingExperienceDrops.clear();

        // Store caster info for player restoration during rewind
        this.casterUuid = caster != null ? caster.m_20148_() : null;
        this.includeCasterInRewind = includeCasterInRewind;

        // The gray effect is sent before the task exists, and reaches only players near center at
        // this moment.
        int effectiveTicks = Math.min(ticks, history.size());
        beginRewindGray(level, center);
        this.activeTask = new RewindTask(level, center, effectiveTicks);
    }

    /**
     * Returns the live set itself, so callers see later changes and their own changes affect the
     * cleanup loops.
     */
    public Set<UUID> getRewindingSpawnedEntities() {
        return this.rewindingSpawnedEntities;
    }

    /**
     * Returns null for null or removed entities, or when the EntityState constructor throws, so
     * one bad entity only drops itself from the snapshot.
     */
    private EntityState tryCreateEntityState(Entity entity) {
        if (entity == null || entity.m_213877_()) return null;
        try {
            return new EntityState(entity);
        } catch (RuntimeException ignored) {
            // A single entity that fails to serialize should not take down the whole server tick.
            return null;
        }
    }

    /**
     * A death awaiting a matching experience orb: where it happened, in which level (compared by
     * reference), and the last game tick it may match.
     */
    private static class PendingExperienceDrop {
        public final ServerLevel level;
        public final Vec3 pos;
        public final long expiresAtTick;

        PendingExperienceDrop(ServerLevel level, Vec3 pos, long expiresAtTick) {
            this.level = level;
            this.pos = pos;
            this.expiresAtTick = expiresAtTick;
        }
    }

    /**
     * Everything replayed for one recording step. blockDimension is null when no block was
     * recorded. All collections are fresh copies except entities, which is the map built for that
     * tick.
     */
    private static final class TickSnapshot { public final long dayTime; public final ResourceKey<Level> blockDimension; public final Map<BlockPos, BlockState> blocks; public final Map<BlockPos, CompoundTag> blockEntities; public final List<PickUpRecord> pickups; public final List<DropRecord> drops; public final List<ParticleRecord> particles; public final Map<UUID, EntityState> entities; public final List<ProjectileLaunchRecord> projectiles; TickSnapshot(long dayTime, ResourceKey<Level> blockDimension, Map<BlockPos, BlockState> blocks, Map<BlockPos, CompoundTag> blockEntities, List<PickUpRecord> pickups, List<DropRecord> drops, List<ParticleRecord> particles, Map<UUID, EntityState> entities, List<ProjectileLaunchRecord> projectiles) { this.dayTime = dayTime; this.blockDimension = blockDimension; this.blocks = blocks; this.blockEntities = blockEntities; this.pickups = pickups; this.drops = drops; this.particles = particles; this.entities = entities; this.projectiles = projectiles; } }

    /**
     * A pickup to reverse by removing the stack from the player. It applies only if the rewind's
     * level matches dimension and pos lies within 16 blocks of the rewind center.
     */
    private static final class PickUpRecord { public final UUID playerUUID; public final ItemStack stack; public final ResourceKey<Level> dimension; public final Vec3 pos; PickUpRecord(UUID playerUUID, ItemStack stack, ResourceKey<Level> dimension, Vec3 pos) { this.playerUUID = playerUUID; this.stack = stack; this.dimension = dimension; this.pos = pos; } }

    /**
     * A drop to reverse. If the item entity with itemUuid still exists, it is removed and the
     * stack is returned to the player.
     */
    private static final class DropRecord {
        public final UUID playerUUID;
        public final UUID itemUuid;
        public final ItemStack stack;
        public final ResourceKey<Level> dimension;
        public final Vec3 pos;

        DropRecord(UUID playerUUID, UUID itemUuid, ItemStack stack, ResourceKey<Level> dimension, Vec3 pos) {
            this.playerUUID = playerUUID;
            this.itemUuid = itemUuid;
            this.stack = stack;
            this.dimension = dimension;
            this.pos = pos;
        }
    }

    /**
     * Particle emission reproduced during a rewind, with halved and negated offsets and a capped
     * count.
     */
    private static final class ParticleRecord { public final net.minecraft.core.particles.ParticleOptions type; public final double x, y, z; public final int count; public final double dx, dy, dz, speed; ParticleRecord(net.minecraft.core.particles.ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { this.type = type; this.x = x; this.y = y; this.z = z; this.count = count; this.dx = dx; this.dy = dy; this.dz = dz; this.speed = speed; } }

    /**
     * Links a projectile to its shooter and to the stack copy used for refunds or deductions.
     * entityType is stored but not read here.
     */
    public static final class ProjectileLaunchRecord {
        public final UUID shooterUUID;
        public final UUID projectileUUID;
        public final ItemStack itemStack;
        public final String entityType;

        public ProjectileLaunchRecord(UUID shooterUUID, UUID projectileUUID, ItemStack itemStack, String entityType) {
            this.shooterUUID = shooterUUID;
            this.projectileUUID = projectileUUID;
            this.itemStack = itemStack;
            this.entityType = entityType;
        }
    }
    
    /**
     * Frozen view of one entity. fullNbt is used for resurrection and for syncing existing
     * entities; the plain fields drive position, motion, rotation, health and effects.
     */
    private static class EntityState { final Vec3 pos; final Vec3 deltaMovement; final float yRot; final float xRot; final float health; final CompoundTag fullNbt; final String entityTypeId; final ListTag effectsNbt; final boolean isItemOrXp; final boolean isProjectile; final boolean isTimeBombItem; final UUID ownerUUID;
        /**
         * Serializes with m_20240_ and adds the type id so EntityType.m_20645_ can rebuild it.
         * Creepers are stored unswollen and unignited. Living health is floored at 1.0, so a mob
         * at 0.5 is stored as 1.0, and DeathTime is set to 0. Items get Age 0 and PickupDelay 10;
         * orbs get Age 0. Only projectiles record an owner UUID.
         */
        EntityState(Entity e) { this.pos = e.m_20182_(); this.deltaMovement = e.m_20184_(); this.yRot = e.m_146908_(); this.xRot = e.m_146909_(); this.entityTypeId = EntityType.m_20613_(e.m_6095_()).toString(); this.isItemOrXp = e instanceof ItemEntity || e instanceof ExperienceOrb; this.isProjectile = e instanceof Projectile; this.isTimeBombItem = e instanceof ItemEntity item && TimeManager.isTimeBombItemStack(item.m_32055_()); CompoundTag tempNbt = e.m_20240_(new CompoundTag()); tempNbt.m_128359_("id", this.entityTypeId); if (e instanceof Creeper) { tempNbt.m_128376_("Swell", (short)0); tempNbt.m_128379_("ignited", false); } if (e instanceof LivingEntity le) { this.health = Math.max(le.m_21223_(), 1.0f); tempNbt.m_128350_("Health", this.health); tempNbt.m_128376_("DeathTime", (short)0); this.effectsNbt = new ListTag(); for(MobEffectInstance effect : le.m_21220_()) this.effectsNbt.add(effect.m_19555_(new CompoundTag())); } else { this.health = 1.0f; this.effectsNbt = new ListTag(); } if (e instanceof ItemEntity item) { tempNbt.m_128376_("Age", (short)0); tempNbt.m_128376_("PickupDelay", (short)10); } if (e instanceof ExperienceOrb orb) { tempNbt.m_128376_("Age", (short)0); } if (e instanceof Projectile projectile) { Entity owner = projectile.m_19749_(); this.ownerUUID = owner != null ? owner.m_20148_() : null; } else { this.ownerUUID = null; } this.fullNbt = tempNbt; }
    }

    /**
     * Inner class so it can use the enclosing manager's trackers. Each tick replays one snapshot:
     * it sets the level time, removes entities that did not yet exist at that moment, restores
     * entities and players, reverses inventory changes, emits particles and restores blocks.
     */
    private class RewindTask {
        private final ServerLevel level;
        private final Vec3 center;
        private int remainingTicks;
        private int tickCounter = 0;

        /**
         * UUIDs of entities that appeared in frames already replayed. An entity seen in a newer
         * frame but missing from the current one did not exist yet, so it gets removed.
         */
        private final Set<UUID> itemsSeenInProcessedFrames = new HashSet<>();
        private final Set<UUID> xpSeenInProcessedFrames = new HashSet<>();
        private final Set<UUID> projectilesSeenInProcessedFrames = new HashSet<>();

        /**
         * Built once from every stored snapshot, limited to states within 16 blocks of the center,
         * time bomb items excluded. Lets cleanup tell recorded entities apart from ones only
         * spawned during the rewind.
         */
        private final Set<UUID> allHistoricalItemUuids = new HashSet<>();
        private final Set<UUID> allHistoricalXpUuids = new HashSet<>();
        private final Set<UUID> allHistoricalProjectileUuids = new HashSet<>();

        public RewindTask(ServerLevel level, Vec3 center, int totalTicks) {
            this.level = level;
            this.center = center;
            // Clamped again because the constructor can be called with any count.
            this.remainingTicks = Math.min(totalTicks, history.size());

            // 仅收集回溯范围内的历史 UUID，减少集合规模
            for (TickSnapshot snapshot : history) {
                for (Map.Entry<UUID, EntityState> entry : snapshot.entities.entrySet()) {
                    EntityState state = entry.getValue();
                    if (state.pos.m_82557_(center) <= RECORD_RADIUS_SQ && !state.isTimeBombItem) {
                        if (state.isItemOrXp) {
                            // Classification goes by the type id string. "minecraft:item" lands in
                            // the item set, while "minecraft:experience_orb" fails the "item" test
                            // and lands in the xp set.
                            if (state.entityTypeId.contains("item")) {
                                allHistoricalItemUuids.add(entry.getKey());
                            } else if (state.entityTypeId.contains("experience_orb")) {
                                allHistoricalXpUuids.add(entry.getKey());
                            }
                        } else if (state.isProjectile) {
                            allHistoricalProjectileUuids.add(entry.getKey());
                        }
                    }
                }
            }
        }

        /**
         * Index of the next snapshot to replay, starting at the newest.
         */
        private int readOffset = 0;

        /**
         * Returns false after replaying a frame and true when the budget or the history is used
         * up, so finishRewind runs on the tick after the last frame.
         */
        public boolean tick(MinecraftServer server) {
            tickCounter++;
            if (remainingTicks > 0 && readOffset < history.size()) {
                TickSnapshot frame = history.get(readOffset++);
                if (frame == null) return false;

                level.m_8615_(frame.dayTime);

                Set<UUID> currentFrameItemUuids = new HashSet<>();
                Set<UUID> currentFrameXpUuids = new HashSet<>();
                Set<UUID> currentFrameProjectileUuids = new HashSet<>();

                // 复制当前帧的实体记录，并按类型分类回溯范围内的 UUID
                Map<UUID, EntityState> entitiesCopy = new HashMap<>(frame.entities);
                for (Map.Entry<UUID, EntityState> entry : entitiesCopy.entrySet()) {
                    EntityState state = entry.getValue();
                    if (state.pos.m_82557_(center) <= RECORD_RADIUS_SQ && !state.isTimeBombItem) {
                        if (state.isItemOrXp) {
                            if (state.entityTypeId.contains("item")) {
                                currentFrameItemUuids.add(entry.getKey());
                            } else if (state.entityTypeId.contains("experience_orb")) {
                                currentFrameXpUuids.add(entry.getKey());
                            }
                        } else if (state.isProjectile) {
                            currentFrameProjectileUuids.add(entry.getKey());
                        }
                    }
                }

                // Cleanup runs before the seen sets absorb this frame. Example: item X is present
                // in the three newest frames and absent from the fourth; at the fourth frame X is
                // in itemsSeen but not current, so it is removed unless it was resurrected from a
                // snapshot.
                cleanupItemsAndXp(currentFrameItemUuids, currentFrameXpUuids);
                cleanupProjectiles(currentFrameProjectileUuids, frame.projectiles, server);

                itemsSeenInProcessedFrames.addAll(currentFrameItemUuids);
                xpSeenInProcessedFrames.addAll(currentFrameXpUuids);
                projectilesSeenInProcessedFrames.addAll(currentFrameProjectileUuids);

                // Entities are restored after cleanup, so resurrections in this frame are not
                // removed by this frame's cleanup.
                handleEntitiesOptimized(frame, server);
                handleInventorySyncOptimized(frame, server);
                handleParticlesOptimized(frame);
                handleBlocksOptimized(frame);

                this.remainingTicks--;
                return false;
            }
            return true;
        }

        /**
         * Removes items and orbs that appeared in processed frames but not in this one, then
         * rewind-spawned ones absent from both this frame and every historical snapshot. Time bomb
         * items and resurrected entities are always kept.
         */
        private void cleanupItemsAndXp(Set<UUID> currentFrameItemUuids, Set<UUID> currentFrameXpUuids) {
            // 清理已处理帧中出现过、但当前帧中没有的 Items
            for (UUID uuid : allHistoricalItemUuids) {
                if (!currentFrameItemUuids.contains(uuid) && itemsSeenInProcessedFrames.contains(uuid)) {
                    Entity item = level.m_8791_(uuid);
                    if (item instanceof ItemEntity itemEntity) {
                        if (itemEntity.m_6084_() && !isTimeBombItemStack(itemEntity.m_32055_()) && !resurrectedFromSnapshot.contains(uuid)) {
                            itemEntity.m_146870_();
                        }
                    }
                }
            }

            // 清理回溯期间生成的 Items
            for (UUID uuid : rewindingSpawnedEntities) {
                if (!currentFrameItemUuids.contains(uuid) && !allHistoricalItemUuids.contains(uuid)) {
                    Entity item = level.m_8791_(uuid);
                    if (item instanceof ItemEntity itemEntity) {
                        if (itemEntity.m_6084_() && !isTimeBombItemStack(itemEntity.m_32055_()) && !resurrectedFromSnapshot.contains(uuid)) {
                            itemEntity.m_146870_();
                        }
                    }
                }
            }

            // 清理已处理帧中出现过、但当前帧中没有的 XP
            for (UUID uuid : allHistoricalXpUuids) {
                if (!currentFrameXpUuids.contains(uuid) && xpSeenInProcessedFrames.contains(uuid)) {
                    Entity orb = level.m_8791_(uuid);
                    if (orb instanceof ExperienceOrb && orb.m_6084_() && !resurrectedFromSnapshot.contains(uuid)) {
                        orb.m_146870_();
                    }
                }
            }

            // 清理回溯期间生成的 XP
            for (UUID uuid : rewindingSpawnedEntities) {
                if (!currentFrameXpUuids.contains(uuid) && !allHistoricalXpUuids.contains(uuid)) {
                    Entity orb = level.m_8791_(uuid);
                    if (orb instanceof ExperienceOrb && orb.m_6084_() && !resurrectedFromSnapshot.contains(uuid)) {
                        orb.m_146870_();
                    }
                }
            }
        }

        /**
         * First pass: removes projectiles that existed only in newer frames, refunding the launch
         * stack when this frame holds the launch record. Tridents and placeholder stacks are never
         * refunded (placeholder: item Items.f_42398_ with a custom name starting "Projectile:").
         * Second pass: removes rewind-spawned projectiles. Third pass: refunds launches whose
         * projectile is not found and was never seen in processed frames; tridents are not
         * excluded there.
         */
        private void cleanupProjectiles(Set<UUID> currentFrameProjectileUuids, List<ProjectileLaunchRecord> frameProjectiles, MinecraftServer server) {
            // 构建 UUID -> ProjectileLaunchRecord 的映射以便快速查找
            Map<UUID, ProjectileLaunchRecord> frameProjectileMap = new HashMap<>();
            for (ProjectileLaunchRecord rec : frameProjectiles) {
                frameProjectileMap.put(rec.projectileUUID, rec);
            }

            // 清理已处理帧中出现过、但当前帧中没有的 Projectiles
            for (UUID uuid : allHistoricalProjectileUuids) {
                if (!currentFrameProjectileUuids.contains(uuid) && projectilesSeenInProcessedFrames.contains(uuid)) {
                    Entity projectile = level.m_8791_(uuid);
                    if (projectile instanceof Projectile && projectile.m_6084_() && !resurrectedFromSnapshot.contains(uuid)) {
                        ProjectileLaunchRecord launchRec = frameProjectileMap.get(uuid);
                        if (launchRec != null) {
                            ServerPlayer shooter = server.m_6846_().m_11259_(launchRec.shooterUUID);
                            if (shooter != null) {
                                ItemStack itemToReturn = launchRec.itemStack;
                                boolean isPlaceholder = itemToReturn.m_41720_() == Items.f_42398_ && itemToReturn.m_41788_() && itemToReturn.m_41786_().getString().startsWith("Projectile:");
                                if (!isPlaceholder && !(projectile instanceof ThrownTrident)) {
                                    shooter.m_150109_().m_36054_(itemToReturn.m_41777_());
                                    shooter.f_36096_.m_38946_();
                                }
                            }
                        }
                        projectile.m_146870_();
                    }
                }
            }

            // 清理回溯期间生成的 Projectiles
            for (UUID uuid : rewindingSpawnedEntities) {
                if (!currentFrameProjectileUuids.contains(uuid) && !allHistoricalProjectileUuids.contains(uuid)) {
                    Entity projectile = level.m_8791_(uuid);
                    if (projectile instanceof Projectile && projectile.m_6084_() && !resurrectedFromSnapshot.contains(uuid)) {
                        projectile.m_146870_();
                    }
                }
            }

            // 当前帧的发射记录中投射物已不存在时，把发射用的物品还给射手
            for (ProjectileLaunchRecord rec : frameProjectiles) {
                UUID projUuid = rec.projectileUUID;
                Entity existingProj = level.m_8791_(projUuid);
                if (existingProj == null && !projectilesSeenInProcessedFrames.contains(projUuid)) {
                    ServerPlayer shooter = server.m_6846_().m_11259_(rec.shooterUUID);
                    if (shooter != null) {
                        ItemStack itemToReturn = rec.itemStack;
                        boolean isPlaceholder = itemToReturn.m_41720_() == Items.f_42398_ && itemToReturn.m_41788_() && itemToReturn.m_41786_().getString().startsWith("Projectile:");
                        if (!isPlaceholder) {
                            shooter.m_150109_().m_36054_(itemToReturn.m_41777_());
                            shooter.f_36096_.m_38946_();
                        }
                    }
                }
            }
        }

        /**
         * Reverses this frame's drops and pickups, for records in the rewind level within 16
         * blocks of center. A drop whose item entity is gone is not refunded, and a drop of a time
         * bomb stack is left alone. A launch whose projectile still exists, other than a trident,
         * has its stack taken from the shooter. Finally, m_38946_ is called for every nearby
         * player's container.
         */
        private void handleInventorySyncOptimized(TickSnapshot frame, MinecraftServer server) {
            // 复制当前帧的丢弃、拾取和发射记录后遍历
            List<DropRecord> dropsCopy = new ArrayList<>(frame.drops);
            List<PickUpRecord> pickupsCopy = new ArrayList<>(frame.pickups);
            List<ProjectileLaunchRecord> projectilesCopy = new ArrayList<>(frame.projectiles);

            for (DropRecord record : dropsCopy) {
                if (level.m_46472_().equals(record.dimension) && record.pos.m_82557_(center) <= RECORD_RADIUS_SQ) {
                    ServerPlayer p = server.m_6846_().m_11259_(record.playerUUID);
                    if (p == null) continue;

                    Entity droppedItem = level.m_8791_(record.itemUuid);
                    if (droppedItem instanceof ItemEntity itemEntity) {
                        if (!isTimeBombItemStack(itemEntity.m_32055_())) {
                            itemEntity.m_146870_();
                            p.m_150109_().m_36054_(record.stack.m_41777_());
                        }
                    }
                }
            }

            for (PickUpRecord record : pickupsCopy) {
                if (level.m_46472_().equals(record.dimension) && record.pos.m_82557_(center) <= RECORD_RADIUS_SQ) {
                    ServerPlayer p = server.m_6846_().m_11259_(record.playerUUID);
                    if (p != null) deductFromInventory(p, record.stack);
                }
            }

            for (ProjectileLaunchRecord record : projectilesCopy) {
                ServerPlayer shooter = server.m_6846_().m_11259_(record.shooterUUID);
                if (shooter == null) continue;
                Entity proj = level.m_8791_(record.projectileUUID);
                if (proj != null && proj.m_6084_() && !(proj instanceof ThrownTrident)) {
                    deductFromInventory(shooter, record.itemStack);
                }
            }

            for (ServerPlayer p : level.m_6907_()) {
                if (p.m_20182_().m_82557_(center) <= RECORD_RADIUS_SQ) {
                    p.f_36096_.m_38946_();
                }
            }
        }

        /**
         * Takes from matching slots in order until the target count is met. Example: target 10
         * with matching slots holding 6 and 8 takes 6, then 4, leaving 4. If fewer are held,
         * whatever exists is removed and nothing more happens.
         */
        private void deductFromInventory(ServerPlayer player, ItemStack target) {
            int toRemove = target.m_41613_();
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack invStack = player.m_150109_().m_8020_(i);
                if (ItemStack.m_150942_(invStack, target)) {
                    int take = Math.min(invStack.m_41613_(), toRemove);
                    invStack.m_41774_(take);
                    toRemove -= take;
                    if (toRemove <= 0) break;
                }
            }
            player.f_36096_.m_38946_();
            player.f_36095_.m_6199_(player.m_150109_());
        }

        /**
         * Players are restored first. Other states within range, except time bomb items, are
         * synced if their entity exists or resurrected otherwise. Any UUID of an online player is
         * skipped, even one out of range or in another level.
         */
        private void handleEntitiesOptimized(TickSnapshot frame, MinecraftServer server) {
            Map<UUID, EntityState> entitiesCopy = new HashMap<>(frame.entities);
            Set<UUID> snapshotUuids = entitiesCopy.keySet();

            for (ServerPlayer player : level.m_6907_()) {
                if (snapshotUuids.contains(player.m_20148_())) {
                    EntityState state = entitiesCopy.get(player.m_20148_());
                    if (state != null && state.pos.m_82557_(center) <= RECORD_RADIUS_SQ) {
                        restorePlayer(player, state);
                    }
                }
            }

            int resurrectedCount = 0;
            // At most 50 resurrections per frame. Missing entities beyond that are not retried
            // unless an older frame lists them again.
            int maxResurrectPerTick = 50; // 限制 resurrection 速率

            for (Map.Entry<UUID, EntityState> entry : entitiesCopy.entrySet()) {
                UUID uuid = entry.getKey();
                EntityState state = entry.getValue();

                // 跳过回溯范围之外的实体
                if (state == null || state.pos.m_82557_(center) > RECORD_RADIUS_SQ || state.isTimeBombItem) {
                    continue;
                }

                if (server.m_6846_().m_11259_(uuid) != null) continue; // 跳过已处理的玩家

                Entity existing = level.m_8791_(uuid);
                if (existing != null && !existing.m_213877_()) {
                    markSelfDetonatorIfApplicable(existing);
                    syncExistingEntity(existing, state);
                } else if (resurrectedCount < maxResurrectPerTick) {
                    resurrectEntity(uuid, state);
                    // 复活后也跟踪一下
                    Entity newlySpawned = level.m_8791_(uuid);
                    if (newlySpawned != null) markSelfDetonatorIfApplicable(newlySpawned);
                    resurrectedCount++;
                }
            }
        }

        /**
         * Loads a copy of the stored NBT with Pos, Rotation, UUID and Motion removed, so loading
         * does not move or re-identify the entity. Position, motion and rotation are then applied
         * from the state fields. Dead living entities are revived and their death drops cleaned up
         * first. Effects are cleared with m_21219_ and reapplied from the snapshot.
         */
        private void syncExistingEntity(Entity existing, EntityState state) {
            if (existing == null || existing.m_213877_() || state == null) return;
            CompoundTag loadTag = state.fullNbt.m_6426_();
            loadTag.m_128473_("Pos"); loadTag.m_128473_("Rotation"); loadTag.m_128473_("UUID"); loadTag.m_128473_("Motion");

            try {
                if (existing instanceof LivingEntity le) {
                    boolean wasDead = le.m_21224_() || le.m_21223_() <= 0.0f;

                    if (wasDead) {
                        le.revive();
                        cleanupDeathDropsForEntity(le.m_20148_(), state.pos);
                    }

                    le.f_20919_ = 0; le.f_20916_ = 0; le.m_21153_(state.health);
                    existing.m_20258_(loadTag); le.m_21219_();

                    for(int i = 0; i < state.effectsNbt.size(); i++) {
                        CompoundTag effectTag = state.effectsNbt.m_128728_(i);
                        MobEffectInstance effect = MobEffectInstance.m_19560_(effectTag);
                        if(effect != null) le.m_7292_(effect);
                    }

                    // Creepers additionally get m_32283_(-1), a null target via m_6710_ and
                    // m_26573_ on m_21573_().
                    if (le instanceof Creeper creeper) { creeper.m_32283_(-1); creeper.m_6710_(null); creeper.m_21573_().m_26573_(); }
                } else if (existing instanceof ItemEntity item) {
                    existing.m_20258_(loadTag); item.m_149678_();
                } else if (existing instanceof ExperienceOrb) existing.m_20258_(loadTag);
                else if (existing instanceof Projectile) existing.m_20258_(loadTag);
                else existing.m_20258_(loadTag);
            } catch (RuntimeException ignored) {
                // Skip entities that fail to load the snapshot data.
                return;
            }

            // Checked again because loading the tag may have flagged the entity as removed.
            if (existing.m_213877_()) return;
            existing.m_20256_(state.deltaMovement); existing.m_6021_(state.pos.f_82479_, state.pos.f_82480_, state.pos.f_82481_);
            existing.m_146922_(state.yRot); existing.m_146926_(state.xRot);
        }

        /**
         * Death drops are cleaned first, so loot from the death being undone does not remain
         * beside the revived entity. The new entity keeps its original UUID. It is added to both
         * tracking sets before m_7967_ so cleanup spares it and finishRewind can inspect it.
         */
        private void resurrectEntity(UUID uuid, EntityState state) {
            if (state == null || state.fullNbt == null || state.fullNbt.m_128456_()) return;
            cleanupDeathDropsForEntity(uuid, state.pos);

            Entity resurrected;
            try {
                resurrected = EntityType.m_20645_(state.fullNbt, level, e -> {
                    if (e == null) return null;
                    e.m_20084_(uuid); return e;
                });
            } catch (RuntimeException ignored) {
                // Reject failed spawns quietly so a single bad entity does not crash rewind for the whole server.
                return;
            }

            if (resurrected == null || resurrected.m_213877_()) return;

            if (resurrected instanceof LivingEntity le) {
                le.f_20919_ = 0; le.m_21153_(state.health); le.revive(); le.m_21219_();
                for(int i = 0; i < state.effectsNbt.size(); i++) {
                    CompoundTag effectTag = state.effectsNbt.m_128728_(i);
                    MobEffectInstance effect = MobEffectInstance.m_19560_(effectTag);
                    if(effect != null) le.m_7292_(effect);
                }
            }
            if (resurrected instanceof ItemEntity item) item.m_149678_();

            rewindingSpawnedEntities.add(resurrected.m_20148_());
            resurrectedFromSnapshot.add(resurrected.m_20148_());
            level.m_7967_(resurrected);
        }

        /**
         * Removes every tracked drop still present, except time bomb items. If there were tracked
         * drops or a recorded death, it then sweeps a ±2 block box around pos. Untracked items and
         * orbs are spared only if they were resurrected from a snapshot; tracked ones are always
         * removed. The died flag is cleared once swept.
         */
        private void cleanupDeathDropsForEntity(UUID entityUuid, Vec3 pos) {
            Set<UUID> deathDrops = consumeDeathDrops(entityUuid);

            AABB nearbyArea = new AABB(
                    pos.f_82479_ - 2.0, pos.f_82480_ - 2.0, pos.f_82481_ - 2.0,
                    pos.f_82479_ + 2.0, pos.f_82480_ + 2.0, pos.f_82481_ + 2.0
            );

            for (UUID dropUuid : deathDrops) {
                Entity drop = level.m_8791_(dropUuid);
                if (drop instanceof ItemEntity itemDrop && isTimeBombItemStack(itemDrop.m_32055_())) continue;
                if (drop != null) {
                    resurrectedFromSnapshot.remove(drop.m_20148_());
                    drop.m_146870_();
                }
            }

            boolean diedDuringRecording = didEntityDieDuringRecording(entityUuid);
            boolean hasDrops = !deathDrops.isEmpty();
            if (hasDrops || diedDuringRecording) {
                for (ItemEntity item : level.m_45976_(ItemEntity.class, nearbyArea)) {
                    if (isTimeBombItemStack(item.m_32055_()) || (!deathDrops.contains(item.m_20148_()) && resurrectedFromSnapshot.contains(item.m_20148_()))) continue;
                    resurrectedFromSnapshot.remove(item.m_20148_());
                    item.m_146870_();
                }
                for (ExperienceOrb orb : level.m_45976_(ExperienceOrb.class, nearbyArea)) {
                    if (!deathDrops.contains(orb.m_20148_()) && resurrectedFromSnapshot.contains(orb.m_20148_())) continue;
                    resurrectedFromSnapshot.remove(orb.m_20148_());
                    orb.m_146870_();
                }
                if (diedDuringRecording) {
                    entitiesThatDiedDuringRecording.remove(entityUuid);
                }
            }
        }

        /**
         * A frame from another dimension changes no blocks, and a null dimension passes. Only
         * blocks whose center lies within 16 of the rewind center are restored, with at most 100
         * real changes per frame. Blocks left over in HashMap order are not revisited.
         */
        private void handleBlocksOptimized(TickSnapshot frame) {
            if (frame.blockDimension != null && !frame.blockDimension.equals(level.m_46472_())) return;
            // 每 tick 最多处理的方块数量，防止卡顿
            int processed = 0;
            final int maxBlocks = 100;

            // 复制当前帧的方块记录后遍历
            Map<BlockPos, BlockState> blocksCopy = new HashMap<>(frame.blocks);
            for (Map.Entry<BlockPos, BlockState> entry : blocksCopy.entrySet()) {
                if (processed >= maxBlocks) break;

                BlockPos pos = entry.getKey();
                if (Vec3.m_82512_(pos).m_82557_(this.center) > RECORD_RADIUS_SQ) continue;

                BlockState state = entry.getValue();
                try {
                    BlockState currentState = level.m_8055_(pos);

                    // 不要重置保护方块或相同方块
                    if (isRewindProtectedBlock(state) || isRewindProtectedBlock(currentState) || currentState == state) {
                        continue;
                    }

                    level.m_7731_(pos, state, 2); // 标志 2 = 更新客户端
                    processed++;

                    // Items and orbs inside the restored cell are cleared, since they would
                    // otherwise sit inside the block. Then the stored block-entity tag, if any, is
                    // loaded and m_6596_ is called.
                    clearItemsAtBlockPos(pos);

                    CompoundTag beTag = frame.blockEntities.get(pos);
                    if (beTag != null) {
                        BlockEntity be = level.m_7702_(pos);
                        if (be != null) {
                            try {
                                be.m_142466_(beTag); be.m_6596_();
                            } catch (RuntimeException e) {
                                Chrono.LOGGER.warn("Failed to restore block entity during rewind at {}", pos, e);
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    Chrono.LOGGER.warn("Failed to restore block during rewind at {}", pos, e);
                }
            }
        }

        /**
         * Covers exactly the one-block cell. Time bomb items and entities resurrected from
         * snapshots are kept.
         */
        private void clearItemsAtBlockPos(BlockPos pos) {
            AABB box = new AABB(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
            for (ItemEntity item : level.m_45976_(ItemEntity.class, box)) {
                if (isTimeBombItemStack(item.m_32055_()) || resurrectedFromSnapshot.contains(item.m_20148_())) continue;
                item.m_146870_();
            }
            for (ExperienceOrb orb : level.m_45976_(ExperienceOrb.class, box)) {
                if (!resurrectedFromSnapshot.contains(orb.m_20148_())) orb.m_146870_();
            }
        }

        /**
         * Runs for every frame in which the player is recorded within range, so the player follows
         * the recorded path backwards. The caster is skipped unless includeCasterInRewind is set.
         * The teleport keeps the player's current rotation, not the recorded one, and zeroes
         * motion.
         */
        private void restorePlayer(ServerPlayer player, EntityState state) {
            if (player.m_20148_().equals(casterUuid) && !includeCasterInRewind) return;

            boolean playerIsDead = player.f_20919_ > 0 || player.m_21224_() || player.m_21223_() <= 0.0f;

            if (playerIsDead) {
                // Death cleanup uses the player's current position, since that is where the drops
                // from this death would lie.
                cleanupDeathDropsForEntity(player.m_20148_(), player.m_20182_());
                player.m_21153_(state.health);
                player.f_20919_ = 0;
                player.revive();
            }

            // 清除回溯期间玩家丢弃的物品和发射的投射物
            cleanupRewindPlayerDrops(player.m_20148_());
            cleanupRewindPlayerProjectiles(player.m_20148_());

            player.m_8999_(this.level, state.pos.f_82479_, state.pos.f_82480_, state.pos.f_82481_, player.m_146908_(), player.m_146909_());
            player.m_20256_(Vec3.f_82478_); player.f_19789_ = 0.0f;
            // Health comes from the snapshot, where it was floored at 1.0. Effects are cleared,
            // then rebuilt from the snapshot, so effects gained later disappear.
            player.m_21153_(state.health); player.f_20919_ = 0; player.m_21219_();

            for(int i = 0; i < state.effectsNbt.size(); i++) {
                CompoundTag tag = state.effectsNbt.m_128728_(i);
                MobEffectInstance effect = MobEffectInstance.m_19560_(tag);
                if(effect != null) player.m_7292_(effect);
            }
            player.f_36096_.m_38946_();
            // The teleport packet is sent through m_8445_ on m_7726_() so clients see the new
            // position without waiting for regular movement updates.
            level.m_7726_().m_8445_(player, new ClientboundTeleportEntityPacket(player));
        }

        /**
         * Drains this player's rewind-time drops. Every entity found is removed, except time bomb
         * item entities, including UUIDs that resolve to non-item entities.
         */
        private void cleanupRewindPlayerDrops(UUID playerUuid) {
            Set<UUID> droppedItems = rewindPlayerDropsTracker.remove(playerUuid);
            if (droppedItems == null) return;

            for (UUID itemUuid : droppedItems) {
                Entity item = level.m_8791_(itemUuid);
                if (item instanceof ItemEntity itemEntity) {
                    if (isTimeBombItemStack(itemEntity.m_32055_())) continue;
                }
                if (item != null) {
                    item.m_146870_();
                }
            }
        }

        /**
         * Removes every projectile this player launched during the rewind, and drops its record
         * even if the projectile is already gone.
         */
        private void cleanupRewindPlayerProjectiles(UUID playerUuid) {
            Iterator<Map.Entry<UUID, ProjectileLaunchRecord>> iterator = rewindProjectileLaunches.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, ProjectileLaunchRecord> entry = iterator.next();
                ProjectileLaunchRecord record = entry.getValue();

                if (record.shooterUUID.equals(playerUuid)) {
                    Entity projectile = level.m_8791_(record.projectileUUID);
                    if (projectile != null) {
                        projectile.m_146870_();
                    }
                    iterator.remove();
                }
            }
        }

        /**
         * Replays at most 20 in-range particles per frame, each with a count of at most 3. Offsets
         * are negated and halved: dx 0.4 becomes -0.2. Because count is incremented before the
         * comparison, the 21st in-range record ends the loop.
         */
        private void handleParticlesOptimized(TickSnapshot frame) {
            // 每 tick 最多显示的粒子数量
            int maxParticles = 20;
            int count = 0;
            List<ParticleRecord> particlesCopy = new ArrayList<>(frame.particles);
            for (ParticleRecord p : particlesCopy) {
                Vec3 particlePos = new Vec3(p.x, p.y, p.z);
                if (particlePos.m_82557_(this.center) > RECORD_RADIUS_SQ) continue;
                if (count++ >= maxParticles) break;

                level.m_8767_(p.type, p.x, p.y, p.z, Math.min(p.count, 3),
                        -p.dx * 0.5, -p.dy * 0.5, -p.dz * 0.5, p.speed);
            }
        }

        /**
         * Blocks from BlockRegistry that a rewind never places and never replaces.
         */
        private boolean isRewindProtectedBlock(BlockState state) {
            Block block = state.m_60734_();
            return block == BlockRegistry.TIME_BOMB_BLOCK.get() || block == BlockRegistry.MALTRUANT_PARTI_BLOCK.get() ||
                   block == BlockRegistry.MALTRUANT_PARTII_BLOCK.get() || block == BlockRegistry.MALTRUANT_KEY_BLOCK.get() ||
                   block == BlockRegistry.MALTRUANT_GEAR_BLOCK.get() || block == BlockRegistry.MALTRUANT_HEX_BLOCK.get();
        }
    }

    /**
     * Empty stacks (m_41619_ true) never count as time bomb items, so an empty stack is always
     * recorded and handled like any other.
     */
    private static boolean isTimeBombItemStack(ItemStack stack) {
        return !stack.m_41619_() && stack.m_150930_(BlockRegistry.TIME_BOMB_ITEM.get());
    }
}
