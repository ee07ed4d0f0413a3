/*
 * Records blocks whose state changes so that the old state fails and the new state passes
 * m_60795_, keeping them per dimension for up to 20 ticks. When a trackable entity is passed to
 * tryAttachSourceBlocks, it binds at least 2 and at most 48 of those blocks to the entity's
 * persistent data. To qualify, a block must have changed within the last 5 ticks and lie near the
 * entity. restoreSourceBlocksIfPresent places those blocks back and discards the entity; for three
 * vanilla entity ids it instead uses fixed block layouts. Each restore opens a short-lived
 * suppression zone, and shouldCancelSuppressedSpawn reports trackable entities that appear inside
 * it. The two static maps are keyed by dimension and pruned by cleanupDimension on every public
 * call and on each server tick.
 */
package chrono.time;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Temporary bookkeeping for mobs that were born from consuming their own
 * source blocks. When such a mob is rewound we can put the original blocks back
 * in the world and discard the entity.
 */
public final class BlockBornEntityTracker {
    /**
     * A compound tag (NBT type 10) under this key in an entity's persistent data marks it as
     * already carrying its source blocks.
     */
    private static final String ENTITY_SOURCE_KEY = "ChronoBlockBornSource";
    private static final String BLOCKS_KEY = "Blocks";
    private static final String STATE_KEY = "State";
    private static final String BLOCK_ENTITY_KEY = "BlockEntity";

    /**
     * A consumed block matches only if now minus its tick is at most 5.
     */
    private static final int CAPTURE_WINDOW_TICKS = 5;
    /**
     * Recent entries older than 20 ticks are pruned by cleanupDimension.
     */
    private static final int RECENT_TTL_TICKS = 20;
    /**
     * Suppression zones stay active from the restore tick through restore tick plus 10.
     */
    private static final int RESTORE_SUPPRESSION_TICKS = 10;
    private static final int MIN_SOURCE_BLOCKS = 2;
    private static final int MAX_SOURCE_BLOCKS = 48;
    private static final int MAX_RECENT_BLOCKS_PER_DIMENSION = 512;
    /**
     * Squared distance, so 16 means within 4 blocks of the entity position.
     */
    private static final double CAPTURE_RADIUS_SQ = 16.0D;
    private static final double RESTORE_SUPPRESSION_INFLATE = 3.0D;

    /**
     * Lists are appended in tick order, so the oldest entries sit at the front; the trim in
     * recordBlockConsumption relies on this.
     */
    private static final Map<ResourceKey<Level>, List<ConsumedBlock>> RECENT_CONSUMED_BLOCKS = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, List<SuppressionZone>> SUPPRESSION_ZONES = new ConcurrentHashMap<>();

    private BlockBornEntityTracker() {
    }

    public static void recordBlockConsumption(ServerLevel level, BlockPos pos, BlockState oldState, BlockState newState) {
        if (level == null || pos == null || oldState == null || newState == null) {
            return;
        }
        // Nothing is recorded while TimeManager reports a rewind.
        if (TimeManager.get().isRewinding() || oldState.m_60795_() || !newState.m_60795_()) {
            return;
        }

        long now = level.m_46467_();
        cleanupDimension(level.m_46472_(), now);

        // The block entity's data is captured here so it can be loaded back into the block entity
        // on restore.
        CompoundTag blockEntityData = null;
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity != null) {
            blockEntityData = blockEntity.m_187480_();
        }

        List<ConsumedBlock> recentBlocks = RECENT_CONSUMED_BLOCKS.computeIfAbsent(
                level.m_46472_(), ignored -> new ArrayList<>());
        recentBlocks.add(new ConsumedBlock(pos.m_7949_(), oldState, blockEntityData, now));
        // Drops the oldest entries to keep 512 per dimension. Example: at size 515, the first 3
        // are removed.
        if (recentBlocks.size() > MAX_RECENT_BLOCKS_PER_DIMENSION) {
            recentBlocks.subList(0, recentBlocks.size() - MAX_RECENT_BLOCKS_PER_DIMENSION).clear();
        }
    }

    /**
     * Returns true if the entity already had source blocks attached or gets them now. It returns
     * false for a null level, untrackable entities, or fewer than 2 nearby recent blocks.
     */
    public static boolean tryAttachSourceBlocks(ServerLevel level, Entity entity) {
        if (level == null || !isTrackableBlockBornEntity(entity)) {
            return false;
        }

        CompoundTag persistentData = entity.getPersistentData();
        if (persistentData.m_128425_(ENTITY_SOURCE_KEY, 10)) {
            return true;
        }

        long now = level.m_46467_();
        cleanupDimension(level.m_46472_(), now);
        List<ConsumedBlock> recentBlocks = RECENT_CONSUMED_BLOCKS.get(level.m_46472_());
        if (recentBlocks == null || recentBlocks.isEmpty()) {
            return false;
        }

        Vec3 entityPos = entity.m_20182_();
        AABB captureBox = entity.m_20191_().m_82400_(4.0D);
        List<ConsumedBlock> matches = new ArrayList<>();
        for (ConsumedBlock consumedBlock : recentBlocks) {
            if (now - consumedBlock.tick() > CAPTURE_WINDOW_TICKS) {
                continue;
            }
            Vec3 blockCenter = Vec3.m_82512_(consumedBlock.pos());
            // A block matches if its center is inside captureBox or within 4 blocks of the entity
            // position, whichever is looser.
            if (captureBox.m_82390_(blockCenter) || blockCenter.m_82557_(entityPos) <= CAPTURE_RADIUS_SQ) {
                matches.add(consumedBlock);
            }
        }

        // When there are too few matches, the recent list is left untouched, so the blocks remain
        // available to another entity within their window.
        if (matches.size() < MIN_SOURCE_BLOCKS) {
            return false;
        }

        // Sorting nearest-first means that truncating to 48 keeps the closest blocks.
        matches.sort(Comparator.comparingDouble(consumedBlock -> Vec3.m_82512_(consumedBlock.pos()).m_82557_(entityPos)));
        if (matches.size() > MAX_SOURCE_BLOCKS) {
            matches = new ArrayList<>(matches.subList(0, MAX_SOURCE_BLOCKS));
        }

        ListTag blocksTag = new ListTag();
        for (ConsumedBlock consumedBlock : matches) {
            blocksTag.add(writeSourceBlock(new SourceBlock(
                    consumedBlock.pos(), consumedBlock.state(), consumedBlock.blockEntityTag())));
        }

        CompoundTag sourceTag = new CompoundTag();
        sourceTag.m_128365_(BLOCKS_KEY, blocksTag);
        sourceTag.m_128356_("RecordedAt", now);
        sourceTag.m_128359_("Dimension", level.m_46472_().m_135782_().toString());
        persistentData.m_128365_(ENTITY_SOURCE_KEY, sourceTag);

        // Claimed blocks are removed so a second entity spawning nearby cannot attach the same
        // blocks.
        recentBlocks.removeAll(matches);
        return true;
    }

    /**
     * Returns true when a trackable entity's box meets an unexpired suppression zone in its
     * dimension (tested with m_82381_). A zone counts on its final tick because the comparison is
     * >=.
     */
    public static boolean shouldCancelSuppressedSpawn(ServerLevel level, Entity entity) {
        if (level == null || !isTrackableBlockBornEntity(entity)) {
            return false;
        }

        long now = level.m_46467_();
        cleanupDimension(level.m_46472_(), now);
        List<SuppressionZone> zones = SUPPRESSION_ZONES.get(level.m_46472_());
        if (zones == null || zones.isEmpty()) {
            return false;
        }

        AABB entityBox = entity.m_20191_();
        for (SuppressionZone zone : zones) {
            if (zone.expiresAtTick() >= now && zone.box().m_82381_(entityBox)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stored source blocks take priority. If the tag is absent or yields no placeable blocks, the
     * fixed vanilla layouts are tried. Returns true only when blocks were placed and the entity
     * discarded.
     */
    public static boolean restoreSourceBlocksIfPresent(ServerLevel level, Entity entity) {
        if (level == null || entity == null || entity.m_213877_()) {
            return false;
        }

        CompoundTag persistentData = entity.getPersistentData();
        if (persistentData.m_128425_(ENTITY_SOURCE_KEY, 10)) {
            List<SourceBlock> sourceBlocks = readSourceBlocks(persistentData.m_128469_(ENTITY_SOURCE_KEY));
            if (!sourceBlocks.isEmpty()) {
                return restoreBlocksAndDiscard(level, entity, sourceBlocks);
            }
        }

        return restoreKnownVanillaFallback(level, entity);
    }

    public static void onServerTick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        for (ServerLevel level : server.m_129785_()) {
            cleanupDimension(level.m_46472_(), level.m_46467_());
        }
    }

    /**
     * Offsets are relative to the entity's block position as base. Anything outside the minecraft
     * namespace, or with an id not listed here, returns false without changes.
     */
    private static boolean restoreKnownVanillaFallback(ServerLevel level, Entity entity) {
        ResourceLocation entityId = EntityType.m_20613_(entity.m_6095_());
        if (entityId == null || !"minecraft".equals(entityId.m_135827_())) {
            return false;
        }

        BlockPos base = BlockPos.m_274446_(entity.m_20182_());
        List<SourceBlock> sourceBlocks = new ArrayList<>();
        switch (entityId.m_135815_()) {
            case "iron_golem" -> {
                // Only golems built from blocks have blocks to put back.
                if (!(entity instanceof IronGolem golem) || !golem.m_28876_()) {
                    return false;
                }
                // Layout: head block two above base, a body column at base and base+1, and arms at
                // x±1 on the middle row.
                sourceBlocks.add(source(base.m_6630_(2), Blocks.f_50143_.m_49966_()));
                sourceBlocks.add(source(base, Blocks.f_50075_.m_49966_()));
                sourceBlocks.add(source(base.m_7494_(), Blocks.f_50075_.m_49966_()));
                sourceBlocks.add(source(base.m_7918_(1, 1, 0), Blocks.f_50075_.m_49966_()));
                sourceBlocks.add(source(base.m_7918_(-1, 1, 0), Blocks.f_50075_.m_49966_()));
            }
            case "snow_golem" -> {
                sourceBlocks.add(source(base.m_6630_(2), Blocks.f_50143_.m_49966_()));
                sourceBlocks.add(source(base, Blocks.f_50127_.m_49966_()));
                sourceBlocks.add(source(base.m_7494_(), Blocks.f_50127_.m_49966_()));
            }
            case "wither" -> {
                // Three top blocks at y+2 (x -1, 0, +1) over a four-block T of another block.
                sourceBlocks.add(source(base.m_6630_(2), Blocks.f_50312_.m_49966_()));
                sourceBlocks.add(source(base.m_7918_(1, 2, 0), Blocks.f_50312_.m_49966_()));
                sourceBlocks.add(source(base.m_7918_(-1, 2, 0), Blocks.f_50312_.m_49966_()));
                sourceBlocks.add(source(base, Blocks.f_50135_.m_49966_()));
                sourceBlocks.add(source(base.m_7494_(), Blocks.f_50135_.m_49966_()));
                sourceBlocks.add(source(base.m_7918_(1, 1, 0), Blocks.f_50135_.m_49966_()));
                sourceBlocks.add(source(base.m_7918_(-1, 1, 0), Blocks.f_50135_.m_49966_()));
            }
            default -> {
                return false;
            }
        }

        return restoreBlocksAndDiscard(level, entity, sourceBlocks);
    }

    /**
     * Layout entries carry no block entity data.
     */
    private static SourceBlock source(BlockPos pos, BlockState state) {
        return new SourceBlock(pos.m_7949_(), state, null);
    }

    private static boolean restoreBlocksAndDiscard(ServerLevel level, Entity entity, List<SourceBlock> sourceBlocks) {
        if (sourceBlocks.isEmpty()) {
            return false;
        }

        // The zone is registered before any block is placed, covering every restored position plus
        // 3 blocks of margin.
        addSuppressionZone(level, sourceBlocks);
        List<SourceBlock> orderedBlocks = new ArrayList<>(sourceBlocks);
        // Comparing right before left sorts in descending order. Blocks whose id path contains
        // pumpkin, skull or head are therefore placed after all other blocks have been set.
        orderedBlocks.sort((left, right) -> Boolean.compare(isLikelyStructureTrigger(right.state()),
                isLikelyStructureTrigger(left.state())));

        for (SourceBlock sourceBlock : orderedBlocks) {
            level.m_7731_(sourceBlock.pos(), sourceBlock.state(), 3);
            // Saved block entity data is loaded only when non-empty and a block entity exists at
            // the position after placement.
            if (sourceBlock.blockEntityTag() != null && !sourceBlock.blockEntityTag().m_128456_()) {
                BlockEntity blockEntity = level.m_7702_(sourceBlock.pos());
                if (blockEntity != null) {
                    blockEntity.m_142466_(sourceBlock.blockEntityTag().m_6426_());
                    blockEntity.m_6596_();
                }
            }
        }

        // The source key is removed before discarding, so this entity's data no longer leads back
        // to the blocks.
        entity.getPersistentData().m_128473_(ENTITY_SOURCE_KEY);
        entity.m_146870_();
        return true;
    }

    /**
     * Builds the integer bounding box of all positions, then grows it. Example: blocks from
     * (0,64,0) to (0,66,0) give (0,64,0)-(1,67,1) before m_82400_(3). The expiry tick is the
     * current game time plus 10.
     */
    private static void addSuppressionZone(ServerLevel level, List<SourceBlock> sourceBlocks) {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;

        for (SourceBlock sourceBlock : sourceBlocks) {
            BlockPos pos = sourceBlock.pos();
            minX = Math.min(minX, pos.m_123341_());
            minY = Math.min(minY, pos.m_123342_());
            minZ = Math.min(minZ, pos.m_123343_());
            maxX = Math.max(maxX, pos.m_123341_());
            maxY = Math.max(maxY, pos.m_123342_());
            maxZ = Math.max(maxZ, pos.m_123343_());
        }

        AABB box = new AABB(minX, minY, minZ, maxX + 1.0D, maxY + 1.0D, maxZ + 1.0D)
                .m_82400_(RESTORE_SUPPRESSION_INFLATE);
        List<SuppressionZone> zones = SUPPRESSION_ZONES.computeIfAbsent(level.m_46472_(), ignored -> new ArrayList<>());
        zones.add(new SuppressionZone(box, level.m_46467_() + RESTORE_SUPPRESSION_TICKS));
    }

    /**
     * This is a substring test on the registry path only; the namespace is ignored, so any mod
     * block with one of these words qualifies.
     */
    private static boolean isLikelyStructureTrigger(BlockState state) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (id == null) {
            return false;
        }
        String path = id.m_135815_();
        return path.contains("pumpkin") || path.contains("skull") || path.contains("head");
    }

    /**
     * Only living entities count, and players are excluded.
     */
    private static boolean isTrackableBlockBornEntity(Entity entity) {
        return entity instanceof LivingEntity
                && !(entity instanceof Player)
                && !(entity instanceof Projectile)
                && !(entity instanceof ItemEntity)
                && !(entity instanceof ExperienceOrb);
    }

    /**
     * Entry format: integer X, Y and Z, a State compound, and a BlockEntity compound only when the
     * saved data is non-empty.
     */
    private static CompoundTag writeSourceBlock(SourceBlock sourceBlock) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", sourceBlock.pos().m_123341_());
        tag.m_128405_("Y", sourceBlock.pos().m_123342_());
        tag.m_128405_("Z", sourceBlock.pos().m_123343_());
        tag.m_128365_(STATE_KEY, writeBlockState(sourceBlock.state()));
        if (sourceBlock.blockEntityTag() != null && !sourceBlock.blockEntityTag().m_128456_()) {
            tag.m_128365_(BLOCK_ENTITY_KEY, sourceBlock.blockEntityTag().m_6426_());
        }
        return tag;
    }

    private static List<SourceBlock> readSourceBlocks(CompoundTag sourceTag) {
        List<SourceBlock> sourceBlocks = new ArrayList<>();
        // Entries that are not compounds are ignored. Entries whose state reads back as one
        // passing m_60795_ are skipped; this includes the fallback state returned for missing or
        // unknown names.
        ListTag blocksTag = sourceTag.m_128437_(BLOCKS_KEY, 10);
        for (int i = 0; i < blocksTag.size(); i++) {
            CompoundTag blockTag = blocksTag.m_128728_(i);
            BlockState state = readBlockState(blockTag.m_128469_(STATE_KEY));
            if (state.m_60795_()) {
                continue;
            }
            CompoundTag blockEntityTag = blockTag.m_128425_(BLOCK_ENTITY_KEY, 10) ? blockTag.m_128469_(BLOCK_ENTITY_KEY).m_6426_() : null;
            sourceBlocks.add(new SourceBlock(new BlockPos(
                    blockTag.m_128451_("X"), blockTag.m_128451_("Y"), blockTag.m_128451_("Z")), state, blockEntityTag));
        }
        return sourceBlocks;
    }

    /**
     * Writes the registry name plus each property's value under its name as a string. A block with
     * no registry key yields an empty tag, which readBlockState maps to the f_50016_ default
     * state.
     */
    private static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (id == null) {
            return tag;
        }
        tag.m_128359_("Name", id.toString());

        CompoundTag properties = new CompoundTag();
        for (Property<?> property : state.m_61147_()) {
            writeProperty(properties, state, property);
        }
        if (!properties.m_128431_().isEmpty()) {
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }

    /**
     * The type parameter ties the property to its value, so the value-to-name call type-checks for
     * a wildcard Property.
     */
    private static <T extends Comparable<T>> void writeProperty(CompoundTag properties, BlockState state, Property<T> property) {
        properties.m_128359_(property.m_61708_(), property.m_6940_(state.m_61143_(property)));
    }

    private static BlockState readBlockState(CompoundTag tag) {
        if (!tag.m_128425_("Name", 8)) {
            return Blocks.f_50016_.m_49966_();
        }

        Block block;
        // An invalid id string makes the ResourceLocation constructor throw, and that case reads
        // as the fallback state.
        try {
            block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(tag.m_128461_("Name")));
        } catch (RuntimeException ignored) {
            return Blocks.f_50016_.m_49966_();
        }
        if (block == null || block == Blocks.f_50016_) {
            return Blocks.f_50016_.m_49966_();
        }

        BlockState state = block.m_49966_();
        if (tag.m_128425_("Properties", 10)) {
            CompoundTag properties = tag.m_128469_("Properties");
            // Keys the block does not declare are ignored. applyProperty keeps the current value
            // when the string does not parse.
            for (String key : properties.m_128431_()) {
                Property<?> property = block.m_49965_().m_61081_(key);
                if (property != null) {
                    state = applyProperty(state, property, properties.m_128461_(key));
                }
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState applyProperty(BlockState state, Property<T> property, String valueName) {
        Optional<T> value = property.m_6215_(valueName);
        return value.map(propertyValue -> (BlockState) state.m_61124_(property, propertyValue)).orElse(state);
    }

    /**
     * Entries more than 20 ticks old and zones already past their expiry tick are removed. Emptied
     * lists are dropped from the maps, and computeIfAbsent recreates them on the next add.
     */
    private static void cleanupDimension(ResourceKey<Level> dimension, long now) {
        List<ConsumedBlock> recentBlocks = RECENT_CONSUMED_BLOCKS.get(dimension);
        if (recentBlocks != null) {
            recentBlocks.removeIf(block -> now - block.tick() > RECENT_TTL_TICKS);
            if (recentBlocks.isEmpty()) {
                RECENT_CONSUMED_BLOCKS.remove(dimension);
            }
        }

        List<SuppressionZone> zones = SUPPRESSION_ZONES.get(dimension);
        if (zones != null) {
            zones.removeIf(zone -> zone.expiresAtTick() < now);
            if (zones.isEmpty()) {
                SUPPRESSION_ZONES.remove(dimension);
            }
        }
    }

    /**
     * The tick field is the dimension's game time when the block was consumed; the capture window
     * and TTL are both measured from it.
     */
    private record ConsumedBlock(BlockPos pos, BlockState state, CompoundTag blockEntityTag, long tick) {
    }

    private record SourceBlock(BlockPos pos, BlockState state, CompoundTag blockEntityTag) {
    }

    private record SuppressionZone(AABB box, long expiresAtTick) {
    }
}
