/*
 * Takes over the energy beam ability's target search for beams whose damage type is
 * chrono_machina:chronosapien_beam, treating the beam as a thick ray with a per-beam radius
 * instead of a thin line. Each call finds the nearest blocking block along the eye-to-look
 * segment, ignoring plants, foliage, fences, fluids and other sparse blocks, and returns that hit
 * in place of the original result. While the ability value is at least 1, entities the shortened
 * beam crosses are damaged, set on fire or tagged, and the on-entity-hit commands run for each
 * living target. Upgrade-block beams also apply upgrade or plant-growth hits to every block up to
 * and including the first blocker. Only static constants are shared; per-call results travel
 * through arguments and the ability's TARGET property.
 */
package chrono.mixin.compat.palladium;

import chrono.command.UpgradeBeamHitCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerFunctionManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.entity.PalladiumDamageTypes;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.power.ability.EnergyBeamAbility;
import net.threetag.palladium.util.EntityUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(value = EnergyBeamAbility.class, remap = false)
public abstract class EnergyBeamAbilityPiercingMixin {

    /**
     * Only abilities whose DAMAGE_TYPE property equals this id are taken over; every other energy
     * beam keeps the original target logic.
     */
    @Unique
    private static final ResourceLocation CHRONO$BEAM_DAMAGE_TYPE =
            new ResourceLocation("chrono_machina", "chronosapien_beam");
    /**
     * Beam id whose entity hits add the FreezeTime tag to items and projectiles; it also skips the
     * restore check, so one beam never both freezes and restores.
     */
    @Unique
    private static final ResourceLocation CHRONO$FREEZE_BEAM_ID =
            new ResourceLocation("chrono_machina", "chronosapien_beam_freeze_red");
    /**
     * Substring searched for in the on-entity-hit command lines; a match makes the beam remove
     * FreezeTime from items and projectiles.
     */
    @Unique
    private static final String CHRONO$RESTORE_FUNCTION_MARKER = "restore_single_freeze_target";
    /**
     * Substring searched for in the on-block-hit command lines; a match turns on the block upgrade
     * pass.
     */
    @Unique
    private static final String CHRONO$UPGRADE_BLOCK_MARKER = "chrono_machina:upgrade_beam/start";

    /**
     * Upper bound on the candidate set size, checked in every loop of the collection; once
     * reached, later samples along the beam are not scanned.
     */
    @Unique
    private static final int CHRONO$MAX_BLOCK_CANDIDATES = 65536;

    /**
     * Tags that make a block pass-through whatever its shape; vanilla and forge variants of
     * fences, gates and walls are both listed so blocks in either tag count.
     */
    @Unique
    private static final TagKey<Block> CHRONO$LEAVES = chrono$blockTag("minecraft", "leaves");
    @Unique
    private static final TagKey<Block> CHRONO$FENCES = chrono$blockTag("minecraft", "fences");
    @Unique
    private static final TagKey<Block> CHRONO$FENCE_GATES = chrono$blockTag("minecraft", "fence_gates");
    @Unique
    private static final TagKey<Block> CHRONO$WALLS = chrono$blockTag("minecraft", "walls");
    @Unique
    private static final TagKey<Block> CHRONO$SMALL_FLOWERS = chrono$blockTag("minecraft", "small_flowers");
    @Unique
    private static final TagKey<Block> CHRONO$TALL_FLOWERS = chrono$blockTag("minecraft", "tall_flowers");
    @Unique
    private static final TagKey<Block> CHRONO$SAPLINGS = chrono$blockTag("minecraft", "saplings");
    @Unique
    private static final TagKey<Block> CHRONO$REPLACEABLE = chrono$blockTag("minecraft", "replaceable");
    @Unique
    private static final TagKey<Block> CHRONO$FORGE_CHAINS = chrono$blockTag("forge", "chains");
    @Unique
    private static final TagKey<Block> CHRONO$FORGE_FENCES = chrono$blockTag("forge", "fences");
    @Unique
    private static final TagKey<Block> CHRONO$FORGE_FENCE_GATES = chrono$blockTag("forge", "fence_gates");
    @Unique
    private static final TagKey<Block> CHRONO$FORGE_WALLS = chrono$blockTag("forge", "walls");

    /**
     * Builds a tag key in the block registry from a namespace and path.
     */
    @Unique
    private static TagKey<Block> chrono$blockTag(String namespace, String path) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(namespace, path));
    }

    /**
     * Initialising this before the ratio constants below works because those are compile-time
     * constants, which Java inlines rather than reading at class-init time.
     */
    @Unique
    private static final Map<ResourceLocation, Double> CHRONO$BEAM_HIT_RADIUS = chrono$buildHitRadiusTable();

    /**
     * Share of the half-size used as hit radius: a size 5.0 beam gives 2.5 × 0.14 = 0.35 blocks.
     */
    @Unique
    private static final double CHRONO$WHITE_CORE_RATIO = 0.14;
    /**
     * Red-family beams get a 15% wider radius, e.g. 0.35 × 1.15 = 0.4025 for size 5.0.
     */
    @Unique
    private static final double CHRONO$CORE_RADIUS_MULT_RED = 1.15;

    /**
     * Keys are the ids read from the BEAM property; ids missing here fall back to
     * CHRONO$DEFAULT_HIT_RADIUS in the injector.
     */
    @Unique
    private static Map<ResourceLocation, Double> chrono$buildHitRadiusTable() {
        Map<ResourceLocation, Double> m = new HashMap<>();
        m.put(new ResourceLocation("chrono_machina", "chronosapien_beam"), chrono$radiusFromSize(5.0, false));
        m.put(new ResourceLocation("chrono_machina", "chronosapien_beam_boosted"), chrono$radiusFromSize(5.4, false));
        m.put(new ResourceLocation("chrono_machina", "chronosapien_beam_freeze_red"), chrono$radiusFromSize(5.0, true));
        // Size 4.0 gives 2.0 × 0.14 = 0.28, the narrowest entry.
        m.put(new ResourceLocation("chrono_machina", "chronosapien_beam_hand"), chrono$radiusFromSize(4.0, false));
        // Size 7.0 gives 3.5 × 0.14 = 0.49.
        m.put(new ResourceLocation("chrono_machina", "chronosapien_beam_huge"), chrono$radiusFromSize(7.0, false));
        m.put(new ResourceLocation("chrono_machina", "chronosapien_beam_red"), chrono$radiusFromSize(5.0, true));
        // Size 10.0 red gives 5.0 × 0.14 × 1.15 = 0.805, the widest entry.
        m.put(new ResourceLocation("chrono_machina", "chronosapien_beam_red_huge"), chrono$radiusFromSize(10.0, true));
        m.put(new ResourceLocation("chrono_machina", "chronosapien_beam_yellow"), chrono$radiusFromSize(5.0, false));
        return m;
    }

    /**
     * Converts a beam size in blocks to a hit radius: half the size times the core ratio, scaled
     * up again for the red family.
     */
    @Unique
    private static double chrono$radiusFromSize(double sizeBlocks, boolean redFamily) {
        double r = (sizeBlocks * 0.5) * CHRONO$WHITE_CORE_RATIO;
        return redFamily ? r * CHRONO$CORE_RADIUS_MULT_RED : r;
    }

    /**
     * 0.35 blocks, the plain beam's value; used when BEAM is missing, unreadable or not in the
     * table.
     */
    @Unique
    private static final double CHRONO$DEFAULT_HIT_RADIUS =
            chrono$radiusFromSize(5.0, false);

    /**
     * VALUE must reach this before damage or block effects apply; below it only the target point
     * is updated.
     */
    @Unique
    private static final float CHRONO$ACTIVE_VALUE_THRESHOLD = 1.0F;

    /**
     * Runs at the head of updateTargetPos and cancels it by setting a return value; every early
     * return before that lets the original method run unchanged.
     */
    @Inject(method = "updateTargetPos(Lnet/minecraft/world/entity/LivingEntity;Lnet/threetag/palladium/power/ability/AbilityInstance;F)Lnet/minecraft/world/phys/HitResult;", at = @At("HEAD"), cancellable = true, require = 0)
    private static void chrono$piercingTargetPos(LivingEntity entity, AbilityInstance instance,
                                                  float partialTick,
                                                  CallbackInfoReturnable<HitResult> cir) {
        final ResourceLocation type;
        // Any Throwable while reading the damage type hands the call back to the original method.
        try {
            type = instance.getProperty(EnergyBeamAbility.DAMAGE_TYPE);
        } catch (Throwable t) {
            return;
        }
        if (type == null || !CHRONO$BEAM_DAMAGE_TYPE.equals(type)) return;

        Float maxDist = instance.getProperty(EnergyBeamAbility.MAX_DISTANCE);
        // Without a maximum distance no segment can be built, so the original method handles the
        // call.
        if (maxDist == null) return;
        double distance = maxDist.doubleValue();

        // The segment runs from the eye position at this partial tick to distance blocks along the
        // look vector.
        Vec3 from = entity.m_20299_(partialTick);
        Vec3 to = from.m_82549_(EntityUtil.getLookVector(entity, partialTick)
                .m_82490_(distance));

        Level level = entity.m_9236_();

        // A missing or unreadable BEAM leaves beamKey null, which selects the default radius and
        // later rules out the freeze branch.
        ResourceLocation beamKey = null;
        try { beamKey = instance.getProperty(EnergyBeamAbility.BEAM); }
        catch (Throwable ignored) { /* keep null */ }
        double radius = beamKey != null ? CHRONO$BEAM_HIT_RADIUS.getOrDefault(beamKey, CHRONO$DEFAULT_HIT_RADIUS) : CHRONO$DEFAULT_HIT_RADIUS;

        // The block search uses the full segment; its hit point then shortens the segment for
        // entity and block effects, so nothing beyond the first blocker is affected.
        BlockHitResult blockHit = chrono$findCylinderBlockHit(level, from, to, radius);
        Vec3 blockHitPoint = blockHit.m_6662_() != HitResult.Type.MISS ? blockHit.m_82450_() : to;

        Float v = instance.getProperty(EnergyBeamAbility.VALUE);
        // A null VALUE counts as inactive.
        boolean fullyActive = v != null && v >= CHRONO$ACTIVE_VALUE_THRESHOLD;
        boolean upgradeBlockBeam = chrono$isUpgradeBlockBeam(instance);

        // Effects need full activity, but the target point below is stored on every call either
        // way.
        if (fullyActive) {
            chrono$applyPiercingDamage(entity, instance, level, from, blockHitPoint, radius, beamKey);
            if (upgradeBlockBeam && level instanceof ServerLevel serverLevel) {
                chrono$applyPiercingUpgradeBlocks(serverLevel, from, blockHitPoint, radius);
            }
        }

        // On a miss this is the full-length end point.
        instance.setUniqueProperty(EnergyBeamAbility.TARGET, blockHitPoint);
        cir.setReturnValue(blockHit);
    }

    /**
     * True when any on-entity-hit command line contains the restore marker; a null property, null
     * line list or any exception gives false.
     */
    @Unique
    private static boolean chrono$isRestoreBeam(AbilityInstance instance) {
        try {
            net.threetag.palladium.util.property.CommandFunctionProperty.CommandFunctionParsing entity =
                    instance.getProperty(EnergyBeamAbility.COMMANDS_ON_ENTITY_HIT);
            if (entity == null) return false;
            List<String> lines = entity.getLines();
            if (lines == null) return false;
            for (String line : lines)
                if (line != null && line.contains(CHRONO$RESTORE_FUNCTION_MARKER)) return true;
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Same scan as chrono$isRestoreBeam, over the on-block-hit commands and the upgrade marker.
     */
    @Unique
    private static boolean chrono$isUpgradeBlockBeam(AbilityInstance instance) {
        try {
            net.threetag.palladium.util.property.CommandFunctionProperty.CommandFunctionParsing block =
                    instance.getProperty(EnergyBeamAbility.COMMANDS_ON_BLOCK_HIT);
            if (block == null) return false;
            List<String> lines = block.getLines();
            if (lines == null) return false;
            for (String line : lines)
                if (line != null && line.contains(CHRONO$UPGRADE_BLOCK_MARKER)) return true;
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Finds the nearest blocking block by testing the thin segment against each candidate's shape
     * boxes inflated by radius, which equals sweeping a cube of half-width radius along the line;
     * returns a miss at end when nothing blocks.
     */
    @Unique
    private static BlockHitResult chrono$findCylinderBlockHit(Level level, Vec3 start, Vec3 end, double radius) {
        Vec3 beamLine = end.m_82546_(start);
        double lengthSq = beamLine.m_82556_();
        // A segment with squared length under 1e-8 has no usable direction, so a miss at end is
        // returned at once.
        if (lengthSq < 1.0E-8D) {
            return BlockHitResult.m_82426_(end, Direction.DOWN, BlockPos.m_274446_(end));
        }

        double closest = Double.POSITIVE_INFINITY;
        BlockPos closestPos = null;

        for (BlockPos pos : chrono$collectBeamBlockCandidates(level, start, end, radius)) {
            BlockState state = level.m_8055_(pos);
            // Air, plant-like upgrade targets and pass-through blocks never stop the beam.
            if (state.m_60795_() || chrono$isSoftUpgradeTarget(state) ||
                    chrono$isPassThroughBlock(level, pos, state)) continue;
            double hitDistanceSq = chrono$blockerDistance(level, pos, state, start, beamLine, lengthSq, radius);
            // A miss comes back as -1, so only non-negative values compete; distances stay squared
            // because only their order matters until the final point.
            if (hitDistanceSq >= 0.0D && hitDistanceSq < closest) {
                closest = hitDistanceSq;
                closestPos = pos.m_7949_();
            }
        }

        // The miss face is the direction nearest the beam itself, e.g. a beam pointing mostly down
        // reports DOWN.
        if (closestPos == null) {
            return BlockHitResult.m_82426_(end,
                    Direction.m_122366_(beamLine.f_82479_, beamLine.f_82480_, beamLine.f_82481_),
                    BlockPos.m_274446_(end));
        }
        // The hit point is where the segment enters the inflated box, so it sits up to radius in
        // front of the surface, e.g. 0.35 blocks short of a wall met head-on by the default beam;
        // a beam heading +X reports the WEST face.
        Vec3 hitPoint = start.m_82549_(beamLine.m_82541_().m_82490_(Math.sqrt(closest)));
        return new BlockHitResult(hitPoint,
                Direction.m_122366_(-beamLine.f_82479_, -beamLine.f_82480_, -beamLine.f_82481_),
                closestPos, false);
    }

    /**
     * Applies upgrade effects to every non-air block whose effect box the segment reaches, up to
     * and including the closest blocker, once each and nearest first.
     */
    @Unique
    private static void chrono$applyPiercingUpgradeBlocks(ServerLevel level, Vec3 start, Vec3 end, double radius) {
        Vec3 beamLine = end.m_82546_(start);
        double lengthSq = beamLine.m_82556_();
        // Same near-zero guard as the block search; with no direction nothing is applied.
        if (lengthSq < 1.0E-8D) return;

        List<BlockPos> blocks = new ArrayList<>();
        Map<BlockPos, Double> hitDistances = new HashMap<>();
        // Squared distance of the nearest block that stops the beam; it only shrinks as candidates
        // are scanned.
        double closestNonTargetBlocker = Double.POSITIVE_INFINITY;

        for (BlockPos pos : chrono$collectBeamBlockCandidates(level, start, end, radius)) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;

            double effectDistance = chrono$effectHitDistance(level, pos, state, start, beamLine, lengthSq, radius);
            // Because the blocker distance shrinks during the scan, a block recorded early may lie
            // beyond a blocker found later, so the second loop filters again; <= lets the blocker
            // itself be recorded.
            if (effectDistance >= 0.0D && effectDistance <= closestNonTargetBlocker) {
                BlockPos immutablePos = pos.m_7949_();
                Double existingDistance = hitDistances.get(immutablePos);
                // A position met twice keeps its smaller distance and enters the list only once.
                if (existingDistance == null || effectDistance < existingDistance) {
                    if (existingDistance == null) blocks.add(immutablePos);
                    hitDistances.put(immutablePos, effectDistance);
                }
            }

            // Soft targets and pass-through blocks still receive effects above but never become
            // the blocker.
            if (chrono$isSoftUpgradeTarget(state) || chrono$isPassThroughBlock(level, pos, state)) continue;
            double blockerDistance = chrono$blockerDistance(level, pos, state, start, beamLine, lengthSq, radius);
            if (blockerDistance >= 0.0D && blockerDistance < closestNonTargetBlocker) {
                closestNonTargetBlocker = blockerDistance;
            }
        }
        // Nearest first, so hits land in beam order; every listed position has a map entry, so get
        // never yields null here.
        blocks.sort((a, b) -> Double.compare(
                hitDistances.get(a), hitDistances.get(b)));

        for (BlockPos pos : blocks) {
            double distanceSq = hitDistances.getOrDefault(pos, Double.POSITIVE_INFINITY);
            // The 1e-5 slack keeps blocks whose distance matches the blocker's up to rounding.
            if (distanceSq > closestNonTargetBlocker + 1.0E-5D) continue;

            // The state is read again, not reused from the scan, so changes from earlier hits in
            // this loop decide the effect.
            BlockState hitState = level.m_8055_(pos);
            if (chrono$isSoftUpgradeTarget(hitState)) {
                UpgradeBeamHitCommand.applyPlantGrowthHit(level, pos);
            } else {
                UpgradeBeamHitCommand.applyHit(level, pos);
            }
        }
    }

    /**
     * Collects positions that could touch the beam: the cube of ±pad blocks around points sampled
     * along the segment, in beam order with duplicates dropped by the LinkedHashSet.
     */
    @Unique
    private static Set<BlockPos> chrono$collectBeamBlockCandidates(Level level, Vec3 start, Vec3 end, double radius) {
        Set<BlockPos> positions = new LinkedHashSet<>();
        Vec3 beamLine = end.m_82546_(start);
        double length = beamLine.m_82553_();
        // A segment shorter than 0.0001 yields only the block containing start.
        if (length < 0.0001D) {
            positions.add(BlockPos.m_274446_(start));
            return positions;
        }

        // pad is the radius rounded up and at least 1; every radius in the table is under 1, so
        // each sample covers a 3×3×3 cube.
        int pad = Math.max(1, (int) Math.ceil(radius));
        // Samples are at most half the radius apart, never under 0.05 blocks: the default 0.35
        // gives 0.175, so a 30-block beam uses ceil(30 / 0.175) = 172 steps and 173 samples
        // counting both ends.
        int steps = Math.max(1, (int) Math.ceil(length / Math.max(0.05D, radius * 0.5D)));
        Vec3 step = beamLine.m_82490_(1.0D / steps);
        for (int i = 0; i <= steps && positions.size() < CHRONO$MAX_BLOCK_CANDIDATES; i++) {
            Vec3 sample = start.m_82549_(step.m_82490_(i));
            BlockPos center = BlockPos.m_274446_(sample);
            for (int x = -pad; x <= pad && positions.size() < CHRONO$MAX_BLOCK_CANDIDATES; x++) {
                for (int y = -pad; y <= pad && positions.size() < CHRONO$MAX_BLOCK_CANDIDATES; y++) {
                    for (int z = -pad; z <= pad && positions.size() < CHRONO$MAX_BLOCK_CANDIDATES; z++) {
                        BlockPos pos = center.m_7918_(x, y, z);
                        // Positions outside the level's build height range are skipped.
                        if (pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_()) continue;
                        positions.add(pos.m_7949_());
                    }
                }
            }
        }
        return positions;
    }

    /**
     * Soft targets and pass-through blocks are tested as a full inflated cube, so thin plants and
     * fences are reached even when their shape is small or empty; other blocks use their real
     * shape as blockers do.
     */
    @Unique
    private static double chrono$effectHitDistance(Level level, BlockPos pos, BlockState state,
                                                   Vec3 start, Vec3 beamLine, double lengthSq, double radius) {
        if (chrono$isSoftUpgradeTarget(state) || chrono$isPassThroughBlock(level, pos, state)) {
            return chrono$rayBoxDistance(start, beamLine, lengthSq, new AABB(pos).m_82400_(radius));
        }
        return chrono$blockerDistance(level, pos, state, start, beamLine, lengthSq, radius);
    }

    /**
     * Squared distance to where the segment enters any of the block's inflated shape boxes, or -1
     * on a miss; blocks holding any fluid, waterlogged ones included, return -1 and never block.
     */
    @Unique
    private static double chrono$blockerDistance(Level level, BlockPos pos, BlockState state,
                                                 Vec3 start, Vec3 beamLine, double lengthSq, double radius) {
        FluidState fluidState = state.m_60819_();
        if (!fluidState.m_76178_()) return -1.0D;

        CollisionContext context = CollisionContext.m_82749_();
        // The collision shape is tried first and the outline shape second; only when both are
        // empty is the block ignored.
        VoxelShape shape = state.m_60742_(level, pos, context);
        if (shape.m_83281_()) shape = state.m_60651_(level, pos, context);
        if (shape.m_83281_()) return -1.0D;

        double shortestSq = Double.POSITIVE_INFINITY;
        for (AABB localBox : shape.m_83299_()) {
            AABB box = localBox.m_82338_(pos).m_82400_(radius);
            double boxDistance = chrono$rayBoxDistance(start, beamLine, lengthSq, box);
            if (boxDistance >= 0.0D && boxDistance < shortestSq) {
                shortestSq = boxDistance;
            }
        }
        return shortestSq == Double.POSITIVE_INFINITY ? -1.0D : shortestSq;
    }

    /**
     * Plant-like blocks that get growth instead of the regular upgrade: bonemealable blocks, or
     * blocks whose registry path contains a word such as crop, sapling or shoot.
     */
    @Unique
    private static boolean chrono$isSoftUpgradeTarget(BlockState state) {
        var block = state.m_60734_();
        // These checks run before the bonemeal test, so air, the other listed constant and every
        // GrassBlock are never soft targets even when bonemealable.
        if (block == Blocks.f_50016_ || block == Blocks.f_50440_ || block instanceof GrassBlock) return false;
        if (block instanceof BonemealableBlock) return true;
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        if (key == null) return false;
        String path = key.m_135815_();
        return path.contains("crop") || path.contains("sapling") || path.contains("seed") ||
                path.contains("berry") || path.contains("sprout") || path.contains("shoot") ||
                path.contains("propagule");
    }

    /**
     * The first matching rule wins: air, fluid, listed tags, pass-through path words,
     * solid-partial path words, then shape sparseness.
     */
    @Unique
    private static boolean chrono$isPassThroughBlock(Level level, BlockPos pos, BlockState state) {
        var block = state.m_60734_();
        if (block == Blocks.f_50016_) return true;
        FluidState fluidState = state.m_60819_();
        if (!fluidState.m_76178_()) return true;

        if (state.m_204336_(CHRONO$LEAVES) || state.m_204336_(CHRONO$FENCES) ||
                state.m_204336_(CHRONO$FENCE_GATES) || state.m_204336_(CHRONO$WALLS) ||
                state.m_204336_(CHRONO$SMALL_FLOWERS) || state.m_204336_(CHRONO$TALL_FLOWERS) ||
                state.m_204336_(CHRONO$SAPLINGS) || state.m_204336_(CHRONO$REPLACEABLE) ||
                state.m_204336_(CHRONO$FORGE_CHAINS) || state.m_204336_(CHRONO$FORGE_FENCES) ||
                state.m_204336_(CHRONO$FORGE_FENCE_GATES) || state.m_204336_(CHRONO$FORGE_WALLS)) {
            return true;
        }

        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        if (key == null) return false;
        String path = key.m_135815_();

        // The pass-through words are checked before the solid-partial ones, so a path holding
        // words from both lists passes through.
        if (chrono$pathLooksPassThrough(path) && block != Blocks.f_50440_ && !(block instanceof GrassBlock)) return true;
        // Paths such as oak_slab or stone_pressure_plate stop here as blockers whatever their
        // shape.
        if (chrono$pathLooksSolidPartial(path)) return false;

        CollisionContext context = CollisionContext.m_82749_();
        VoxelShape shape = state.m_60742_(level, pos, context);
        if (shape.m_83281_()) shape = state.m_60651_(level, pos, context);
        // With neither collision nor outline shape there is nothing to hit.
        if (shape.m_83281_()) return true;
        return chrono$shapeIsSparse(shape);
    }

    @Unique
    private static boolean chrono$pathLooksPassThrough(String p) {
        // Substring tests on the registry path; net counts only when nether is absent, so
        // nether_bricks is not matched by it.
        return p.contains("leaf") || p.contains("leaves") || p.contains("chain") ||
                p.contains("barbed_wire") || p.contains("wire_fence") || p.contains("fence") ||
                p.contains("fence_gate") || p.contains("palisade") || p.contains("lattice") ||
                p.contains("grate") || p.contains("bars") || p.contains("pane") ||
                p.contains("mesh") || (p.contains("net") && !p.contains("nether")) || p.contains("web") ||
                p.contains("vine") || p.contains("ladder") || p.contains("rail") ||
                p.contains("torch") || p.contains("lantern") || p.contains("flower") ||
                p.contains("sapling") || p.contains("grass") || p.contains("fern") ||
                p.contains("bush") || p.contains("crop") || p.contains("seed") ||
                p.contains("berry") || p.contains("sprout") || p.contains("shoot") ||
                p.contains("propagule");
    }

    @Unique
    private static boolean chrono$pathLooksSolidPartial(String p) {
        // Words for slabs, stairs, doors, plates and similar partial blocks that still stop the
        // beam.
        return p.contains("slab") || p.contains("stair") || p.contains("step") ||
                p.contains("trapdoor") || p.contains("door") || p.contains("shutter") ||
                p.contains("hatch") || p.contains("carpet") || p.contains("plate") ||
                p.contains("panel") || p.contains("cover") || p.contains("sheet");
    }

    /**
     * Sums the box volumes, counting overlaps twice, and calls the shape sparse under 0.18 of a
     * block, or under 0.45 with two or more boxes: a lone 0.25×1×0.25 post is 0.0625 and sparse, a
     * full-width half-height box is 0.5 and not.
     */
    @Unique
    private static boolean chrono$shapeIsSparse(VoxelShape shape) {
        double volume = 0.0D;
        int boxes = 0;
        for (AABB box : shape.m_83299_()) {
            double sx = Math.max(0.0D, box.f_82291_ - box.f_82288_);
            double sy = Math.max(0.0D, box.f_82292_ - box.f_82289_);
            double sz = Math.max(0.0D, box.f_82293_ - box.f_82290_);
            volume += sx * sy * sz;
            boxes++;
        }
        return volume < 0.18D || (boxes >= 2 && volume < 0.45D);
    }

    // Squared distance from start to the box entry point along the beam, or -1 if the beam misses it.
    @Unique
    private static double chrono$rayBoxDistance(Vec3 start, Vec3 beamLine, double lengthSq, AABB box) {
        return box.m_82371_(start, start.m_82549_(beamLine))
                .map(hit -> hit.m_82557_(start))
                .orElse(-1.0D);
    }

    /**
     * Items and projectiles only get FreezeTime added or removed; other targets take fire and
     * damage, then on the server the on-entity-hit function runs once per non-item, non-projectile
     * target.
     */
    @Unique
    private static void chrono$applyPiercingDamage(LivingEntity shooter, AbilityInstance instance, Level level,
                                                    Vec3 start, Vec3 end, double radius, ResourceLocation beamKey) {
        Float dmgBoxed = instance.getProperty(EnergyBeamAbility.DAMAGE);
        Integer fireBoxed = instance.getProperty(EnergyBeamAbility.SET_ON_FIRE_SECONDS);
        // Missing damage or fire values become 0, which skips that effect.
        float damage = dmgBoxed == null ? 0 : dmgBoxed;
        int fire = fireBoxed == null ? 0 : fireBoxed;

        // Broad phase: the segment's bounding box grown by radius, which for a diagonal beam
        // covers much more than the beam, hence the narrow test below.
        AABB sweep = new AABB(start, end).m_82400_(radius);
        // Candidates must be alive, not spectators, and pickable or an item or projectile; the
        // shooter is excluded.
        List<Entity> found = level.m_6249_(shooter, sweep,
                e -> e != shooter && e.m_6084_() && !e.m_5833_()
                        && (e.m_6087_() || e instanceof net.minecraft.world.entity.item.ItemEntity
                        || e instanceof net.minecraft.world.entity.projectile.Projectile));
        // With no candidates even the command functions are skipped.
        if (found.isEmpty()) return;

        ResourceLocation typeLoc = instance.getProperty(EnergyBeamAbility.DAMAGE_TYPE);
        // Falls back to the Palladium energy-beam type; the holder is looked up in the level's
        // registries, with the shooter as the source's entity.
        ResourceKey<DamageType> dmgKey = typeLoc != null
                ? ResourceKey.m_135785_(Registries.f_268580_, typeLoc)
                : PalladiumDamageTypes.ENERGY_BEAM;
        DamageSource source = new DamageSource(
                level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(dmgKey), shooter);

        List<Entity> targets = new ArrayList<>();
        for (Entity e : found) {
            // Narrow phase: the segment must cross the entity's bounding box inflated by radius,
            // the same test used for blocks.
            if (e.m_20191_().m_82400_(radius).m_82371_(start, end).isPresent()) {
                targets.add(e);
            }
        }
        if (targets.isEmpty()) return;

        boolean isFreeze = CHRONO$FREEZE_BEAM_ID.equals(beamKey);
        // A freeze beam never checks the restore marker.
        boolean isRestore = !isFreeze && chrono$isRestoreBeam(instance);

        for (Entity e : targets) {
            // Items and projectiles are never damaged or set on fire; a beam that is neither
            // freeze nor restore leaves them unchanged.
            if (e instanceof net.minecraft.world.entity.item.ItemEntity
                    || e instanceof net.minecraft.world.entity.projectile.Projectile) {
                if (isFreeze) {
                    e.m_20049_("FreezeTime");
                } else if (isRestore) {
                    e.m_20137_("FreezeTime");
                }
                continue;
            }
            // Fire is given in seconds; each effect applies only for a positive value.
            if (fire > 0) e.m_20254_(fire);
            if (damage > 0) e.m_6469_(source, damage);
        }

        // Command functions run only on a server level; elsewhere the method ends after the direct
        // effects.
        if (!(level instanceof ServerLevel serverLevel)) return;
        net.threetag.palladium.util.property.CommandFunctionProperty.CommandFunctionParsing entityCmd =
                instance.getProperty(EnergyBeamAbility.COMMANDS_ON_ENTITY_HIT);
        if (entityCmd == null) return;

        MinecraftServer server = level.m_7654_();
        if (server == null) return;
        // Nothing runs when the property resolves to no function on this server.
        net.minecraft.commands.CommandFunction cmdFunc = entityCmd.getCommandFunction(server);
        if (cmdFunc == null) return;

        ServerFunctionManager fnMgr = server.m_129890_();
        for (Entity e : targets) {
            if (e instanceof net.minecraft.world.entity.item.ItemEntity
                    || e instanceof net.minecraft.world.entity.projectile.Projectile) {
                continue;
            }
            Vec3 entPos = e.m_20182_();
            // The executor is the shooter while the position is the target's, with the shooter's
            // rotation, permission level 2 and output suppressed, so commands act as the shooter
            // at each target's location.
            CommandSourceStack src = new CommandSourceStack(
                    shooter, entPos, shooter.m_20155_(), serverLevel,
                    2,
                    shooter.m_7755_().getString(),
                    shooter.m_5446_(),
                    server, shooter)
                    .m_81324_()
                    .m_81325_(2);
            // One execution per living target, in the order the entities were found.
            fnMgr.m_136112_(cmdFunc, src);
        }
    }
}
