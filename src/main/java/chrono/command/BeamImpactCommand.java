/*
 * Registers the beam impact subcommands under "chrono", each needing permission level 2, and turns
 * each into an impact at the executing position or at a given point. Plain and explosive impacts
 * go through execute, which colors the impact red when the shooter behind any projectile chain is
 * a time beast or maltruant. Fixed-color and hand variants go through their own helpers. The
 * special variant builds its whole effect here: client pulse and shake packets, ground particles,
 * a temporary grayscale sphere of blocks, then status effects, knockback and damage on nearby
 * living entities.
 */
package chrono.command;

import chrono.block.BlockRegistry;
import chrono.entity.MaltruantEntity;
import chrono.entity.TimeBeastEntity;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.network.ChronoNetwork;
import chrono.network.packet.CameraShakePacket;
import chrono.network.packet.ChronoImpactPulsePacket;
import chrono.time.GrayBlockServerManager;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class BeamImpactCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Bare beamImpact and its pos form run execute, the red branch forces pure red through
        // executeFixedColor, and the explosive branch passes explosive = true; leaving out pos
        // uses the source's own position.
        var beamImpact = Commands.m_82127_("beamImpact")
            .requires(src -> src.m_6761_(2))
            .executes(ctx -> execute(ctx.getSource(), false,
                ctx.getSource().m_81371_()))
            .then(Commands.m_82129_("pos", Vec3Argument.m_120847_(false))
                .executes(ctx -> execute(ctx.getSource(), false,
                    Vec3Argument.m_120844_(ctx, "pos"))))
            .then(Commands.m_82127_("red")
                .executes(ctx -> executeFixedColor(ctx.getSource(), false,
                    ctx.getSource().m_81371_(), 1.0f, 0.0f, 0.0f))
                .then(Commands.m_82129_("pos", Vec3Argument.m_120847_(false))
                    .executes(ctx -> executeFixedColor(ctx.getSource(), false,
                        Vec3Argument.m_120844_(ctx, "pos"), 1.0f, 0.0f, 0.0f))))
            .then(Commands.m_82127_("explosive")
                .executes(ctx -> execute(ctx.getSource(), true,
                    ctx.getSource().m_81371_()))
                .then(Commands.m_82129_("pos", Vec3Argument.m_120847_(false))
                    .executes(ctx -> execute(ctx.getSource(), true,
                        Vec3Argument.m_120844_(ctx, "pos")))));
        // Only the red branch has an executor, so the bare specialBeamImpact literal fails as an
        // incomplete command.
        var specialBeamImpact = Commands.m_82127_("specialBeamImpact")
            .requires(src -> src.m_6761_(2))
            .then(Commands.m_82127_("red")
                .executes(ctx -> executeSpecial(ctx.getSource(),
                    ctx.getSource().m_81371_(), 1.0f, 0.0f, 0.0f))
                .then(Commands.m_82129_("pos", Vec3Argument.m_120847_(false))
                    .executes(ctx -> executeSpecial(ctx.getSource(),
                        Vec3Argument.m_120844_(ctx, "pos"), 1.0f, 0.0f, 0.0f))));
        var handBeamImpact = Commands.m_82127_("handBeamImpact")
            .requires(src -> src.m_6761_(2))
            .then(Commands.m_82127_("block")
                .executes(ctx -> executeHandBeamImpact(ctx.getSource(), false,
                    ctx.getSource().m_81371_()))
                .then(Commands.m_82129_("pos", Vec3Argument.m_120847_(false))
                    .executes(ctx -> executeHandBeamImpact(ctx.getSource(), false,
                        Vec3Argument.m_120844_(ctx, "pos")))))
            .then(Commands.m_82127_("entity")
                .executes(ctx -> executeHandBeamImpact(ctx.getSource(), true,
                    ctx.getSource().m_81371_()))
                .then(Commands.m_82129_("pos", Vec3Argument.m_120847_(false))
                    .executes(ctx -> executeHandBeamImpact(ctx.getSource(), true,
                        Vec3Argument.m_120844_(ctx, "pos")))));
        // The three subtrees hang off one chrono root literal, which Brigadier merges with the
        // chrono roots registered by the other command classes.
        dispatcher.register(
            Commands.m_82127_("chrono")
                .then(beamImpact)
                .then(specialBeamImpact)
                .then(handBeamImpact));
    }

    private static int executeHandBeamImpact(CommandSourceStack source, boolean entityHit, Vec3 impactPos) {
        // direct is the executing entity, such as a projectile; attacker prefers the player behind
        // the source and falls back to the faction helper's resolution only when there is none.
        Entity direct = source.m_81373_();
        Entity attacker = source.m_230896_();
        if (attacker == null) {
            attacker = MaltruantFactionHelper.resolveTrueAttacker(direct);
        }
        if (attacker != null && attacker.m_19880_().contains("Clockwork_MaltruantPart1Equipped")) {
            return entityHit
                ? MaltruantPartIBeamHitCommand.applyEntityHit(source, impactPos)
                : MaltruantPartIBeamHitCommand.applyBlockHit(source, impactPos);
        }
        // Without the tag, an entity hit does nothing and returns 0, while a block hit plays the
        // ordinary non-explosive impact.
        return entityHit ? 0 : execute(source, false, impactPos);
    }

    private static int execute(CommandSourceStack source, boolean explosive, Vec3 impactPos) {
        ServerLevel level = source.m_81372_();
        Entity entity = source.m_81373_();
        // Without an executing entity there is no source to resolve a color or an attacker from,
        // so the command reports failure.
        if (entity == null) return 0;

        Entity root = resolveOwnerChain(entity);
        // Red when the originator is one of the two entity types or carries either tag.
        boolean redBeam = root instanceof TimeBeastEntity
            || root instanceof MaltruantEntity
            || (root != null && (root.m_19880_().contains("time_beast")
                || root.m_19880_().contains("maltruant")));
        Entity resolvedTrueAttacker = MaltruantFactionHelper.resolveTrueAttacker(entity);
        ServerPlayer attackerPlayer = source.m_230896_();
        // The executing player, if present, wins over the resolved true attacker as the attacker
        // hint.
        Entity attackerHint = attackerPlayer != null ? attackerPlayer : resolvedTrueAttacker;

        if (redBeam) {
            // Red impacts pass the color 1, 0, 0 explicitly; the overload below leaves the color
            // to the helper.
            MaltruantFactionHelper.playChronosapienImpact(level, impactPos, explosive, 1.0f, 0.0f, 0.0f, entity, attackerHint);
            return 1;
        }

        MaltruantFactionHelper.playChronosapienImpact(level, impactPos, explosive, entity, attackerHint);
        return 1;
    }

    /**
     * Returns the input unchanged when it is not a projectile or has no owner, and a null input
     * comes back as null because instanceof fails. Example: an arrow whose owner is a skeleton
     * resolves to the skeleton.
     */
    private static Entity resolveOwnerChain(Entity entity) {
        // Chase projectile owners until we reach the originator.
        while (entity instanceof Projectile proj && proj.m_19749_() != null) {
            entity = proj.m_19749_();
        }
        return entity;
    }

    private static float[] parseHex(String hex) {
        if (hex == null || hex.isBlank()) return null;
        String h = hex.trim();
        if (h.startsWith("#")) h = h.substring(1);
        if (h.length() != 6) return null;
        try {
            int rgb = Integer.parseInt(h, 16);
            float r = ((rgb >> 16) & 0xFF) / 255f;
            float g = ((rgb >> 8) & 0xFF) / 255f;
            float b = (rgb & 0xFF) / 255f;
            return new float[]{r,g,b};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Takes the color straight from the caller instead of from the owner chain; the attacker hint
     * is chosen as in execute, and the extra false argument selects a different helper overload
     * than execute uses.
     */
    private static int executeFixedColor(CommandSourceStack source, boolean explosive, Vec3 impactPos, float r, float g, float b) {
        Entity entity = source.m_81373_();
        Entity resolvedTrueAttacker = MaltruantFactionHelper.resolveTrueAttacker(entity);
        ServerPlayer attackerPlayer = source.m_230896_();
        Entity attackerHint = attackerPlayer != null ? attackerPlayer : resolvedTrueAttacker;
        MaltruantFactionHelper.playChronosapienImpact(source.m_81372_(), impactPos, explosive, r, g, b, false, entity, attackerHint);
        return 1;
    }

    /**
     * Builds the whole special effect itself instead of going through the faction helper, in this
     * order: packets, block visuals, entity effects. Always returns 1.
     */
    private static int executeSpecial(CommandSourceStack source, Vec3 impactPos, float r, float g, float b) {
        ServerLevel level = source.m_81372_();
        Entity entity = source.m_81373_();
        // The originator is excluded from the victims below and, when it is living, is credited
        // with the damage.
        Entity root = resolveOwnerChain(entity);

        // The pulse packet reaches players within 64 blocks; the camera shake below uses a tighter
        // 48-block radius.
        ChronoNetwork.sendToNearbyPlayers(
            new ChronoImpactPulsePacket(impactPos, true, r, g, b, true, 1),
            level,
            new BlockPos((int) impactPos.f_82479_, (int) impactPos.f_82480_, (int) impactPos.f_82481_),
            64.0
        );

        ChronoNetwork.sendToNearbyPlayers(
            new CameraShakePacket(30, 0.8f),
            level,
            new BlockPos((int) impactPos.f_82479_, (int) impactPos.f_82480_, (int) impactPos.f_82481_),
            48.0
        );

        BlockPos center = new BlockPos((int) impactPos.f_82479_, (int) impactPos.f_82480_, (int) impactPos.f_82481_);
        // Scans the 7x7 layer one block below the impact (49 positions) and spawns one particle
        // just above each non-air block, marking the ground around the hit.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                BlockPos pos = center.m_7918_(dx, -1, dz);
                BlockState state = level.m_8055_(pos);
                if (state.m_60795_()) continue;
                level.m_8767_(
                    net.minecraft.core.particles.ParticleTypes.f_123759_,
                    pos.m_123341_() + 0.5,
                    pos.m_123342_() + 1.0,
                    pos.m_123343_() + 0.5,
                    1,
                    0.3, 0.2, 0.3,
                    0.5
                );
            }
        }

        // The gray sphere is walked as an 11x11x11 cube around center and trimmed by squared
        // distance: offset (3, 3, 3) has distSqr 27 > 25 and is skipped, while (3, 4, 0) has
        // exactly 25 and is kept.
        double grayRadius = 5.0;
        BlockPos min = center.m_7918_(-(int) grayRadius, -(int) grayRadius, -(int) grayRadius);
        BlockPos max = center.m_7918_((int) grayRadius, (int) grayRadius, (int) grayRadius);
        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (pos.m_123331_(center) > grayRadius * grayRadius) continue;
                    BlockState state = level.m_8055_(pos);
                    // Air, ash, unbreakable or very hard blocks, blocks in either tag and
                    // technical ids are left untouched.
                    if (shouldPreserveAshTarget(state, pos, BlockRegistry.ASH_BLOCK.get())) {
                        continue;
                    }
                    // nextInt(31) yields 0 to 30, so each block stays gray for 20 to 50 ticks; the
                    // same value goes to clients within 96 blocks and to scheduleRemove.
                    int durationTicks = 20 + level.f_46441_.m_188503_(31);
                    ChronoNetwork.sendToNearbyPlayers(
                        new chrono.network.packet.GrayscaleBlockPacket(pos, state, durationTicks),
                        level,
                        pos,
                        96.0
                    );
                    GrayBlockServerManager.scheduleRemove(level, pos, durationTicks);
                }
            }
        }

        // Entities are first gathered in a 12-block cube, then trimmed to a sphere of radius 6, so
        // a victim 5 blocks out on each of two axes (distSq 50 > 36) is skipped.
        double range = 6.0;
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
            impactPos.f_82479_ - range, impactPos.f_82480_ - range, impactPos.f_82481_ - range,
            impactPos.f_82479_ + range, impactPos.f_82480_ + range, impactPos.f_82481_ + range);
        // The filter drops the executing entity, its originator and dead entities, so the shooter
        // is never hit by its own blast.
        List<LivingEntity> victims = level.m_6443_(LivingEntity.class, box,
            e -> e != root && e != entity && e.m_6084_());
        for (LivingEntity victim : victims) {
            double distSq = victim.m_20238_(impactPos);
            if (distSq > range * range) continue;
            // Three effects for 100 ticks at amplifiers 3, 2 and 1, with ambient off and particles
            // and icon on.
            victim.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19597_, 100, 3, false, true, true));
            victim.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19599_, 100, 2, false, true, true));
            victim.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.f_19613_, 100, 1, false, true, true));
            MaltruantFactionHelper.applyDetransform(victim);
            // Direction from the impact to the victim; normalizing a near-zero vector yields zero,
            // which the next line replaces with +Z so knockback still has a direction.
            net.minecraft.world.phys.Vec3 dir = victim.m_20182_().m_82546_(impactPos).m_82541_();
            if (dir.m_82556_() < 1.0e-4) dir = new net.minecraft.world.phys.Vec3(0, 0, 1);
            // Knockback pushes against the x and z it is given, so the negated direction sends the
            // victim away from the impact; hurtMarked makes the server send the new velocity to
            // clients.
            victim.m_147240_(2.5, -dir.f_82479_, -dir.f_82481_);
            victim.f_19864_ = true;
            // Damage of 6 is dealt only when the originator is living, and it is attributed to the
            // originator as a mob attack.
            if (root instanceof LivingEntity livingRoot) {
                victim.m_6469_(livingRoot.m_269291_().m_269333_(livingRoot), 6.0F);
            }
        }

        return 1;
    }

    /**
     * Returns true for blocks the gray sphere must leave alone; any single match keeps the block.
     */
    private static boolean shouldPreserveAshTarget(BlockState state, BlockPos pos, Block ashBlock) {
        if (state.m_60795_() || state.m_60713_(ashBlock)) {
            return true;
        }

        float hardness = state.m_60800_(null, pos);
        // Negative hardness marks unbreakable blocks, and 45 or more keeps very hard ones, so a
        // block of hardness 50 is kept while one of hardness 3 is grayed.
        if (hardness < 0.0f || hardness >= 45.0f) {
            return true;
        }

        if (state.m_204336_(BlockTags.f_13070_) || state.m_204336_(BlockTags.f_13069_)) {
            return true;
        }

        // Blast resistance of 1200 or more also keeps a block even when its hardness passed.
        if (state.m_60734_().m_7325_() >= 1200.0f) {
            return true;
        }

        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        // A block with no registry id has nothing to match below, so it is grayed.
        if (id == null) {
            return false;
        }

        // The substring tests run on the full namespace:path form, so any block whose id contains
        // one of these words is kept, whatever its namespace.
        String path = id.toString();
        return path.contains("bedrock")
            || path.contains("barrier")
            || path.contains("command_block")
            || path.contains("structure")
            || path.contains("jigsaw")
            || path.contains("light")
            || path.contains("portal")
            || path.contains("end_portal")
            || path.contains("nether_portal");
    }
}
