package chrono.command;

import chrono.entity.util.MaltruantFactionHelper;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Hand-beam hits of a Chronosapien wearing Maltruant Part I: always the Maltruant red impact.
 * Block hits also turn the blocks around the hit to ash; entity hits apply the Chronosapien
 * debuffs. Reached from /chrono handBeamImpact (BeamImpactCommand) and directly through
 * /chrono maltruantPartIBeamHit block|entity [pos].
 */
public class MaltruantPartIBeamHitCommand {
    /** Half-size of the box around the hit point in which entities count as hit. */
    private static final double ENTITY_HIT_RANGE = 1.0D;
    /** Chance that an entity hit also ends an AlienEvo transformation. */
    private static final float DETRANSFORM_CHANCE = 0.05F;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("chrono")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("maltruantPartIBeamHit")
                    .then(Commands.m_82127_("block")
                        .executes(ctx -> applyBlockHit(ctx.getSource(), ctx.getSource().m_81371_()))
                        .then(Commands.m_82129_("pos", Vec3Argument.m_120847_(false))
                            .executes(ctx -> applyBlockHit(ctx.getSource(), Vec3Argument.m_120844_(ctx, "pos")))))
                    .then(Commands.m_82127_("entity")
                        .executes(ctx -> applyEntityHit(ctx.getSource(), ctx.getSource().m_81371_()))
                        .then(Commands.m_82129_("pos", Vec3Argument.m_120847_(false))
                            .executes(ctx -> applyEntityHit(ctx.getSource(), Vec3Argument.m_120844_(ctx, "pos")))))));
    }

    /**
     * Red explosive-style impact, then ash in radius 1 at the Maltruant shot chance. Returns 0
     * when there is no executing entity.
     */
    static int applyBlockHit(CommandSourceStack source, Vec3 impactPos) {
        ServerLevel level = source.m_81372_();
        Entity direct = source.m_81373_();
        // Sources without an executing entity, such as the console, return 0 and produce no
        // impact.
        if (level == null || direct == null || impactPos == null) return 0;
        // Resolved first so the impact and any ash are credited to the true attacker, not a
        // projectile.
        Entity attacker = resolveAttacker(source, direct);
        MaltruantFactionHelper.playChronosapienImpact(level, impactPos, true, 1.0F, 0.0F, 0.0F, direct, attacker);
        // Radius 1 around the block at the hit point; each block turns to ash only at
        // ASH_REPLACE_CHANCE.
        MaltruantFactionHelper.replaceBlocksWithAsh(level, BlockPos.m_274446_(impactPos), 1, MaltruantFactionHelper.ASH_REPLACE_CHANCE);
        return 1;
    }

    /**
     * Red impact, then every living entity next to the hit point that is not the attacker or one
     * of its allies gets the Chronosapien debuffs, with a small chance to detransform. Returns the number of entities affected, or 1
     * when the impact hit nothing living.
     */
    static int applyEntityHit(CommandSourceStack source, Vec3 impactPos) {
        ServerLevel level = source.m_81372_();
        Entity direct = source.m_81373_();
        if (level == null || direct == null || impactPos == null) return 0;
        Entity attacker = resolveAttacker(source, direct);
        MaltruantFactionHelper.playChronosapienImpact(level, impactPos, false, 1.0F, 0.0F, 0.0F, direct, attacker);

        // A cube 2 blocks wide centred on the hit point, not a sphere.
        AABB box = new AABB(
            impactPos.f_82479_ - ENTITY_HIT_RANGE, impactPos.f_82480_ - ENTITY_HIT_RANGE, impactPos.f_82481_ - ENTITY_HIT_RANGE,
            impactPos.f_82479_ + ENTITY_HIT_RANGE, impactPos.f_82480_ + ENTITY_HIT_RANGE, impactPos.f_82481_ + ENTITY_HIT_RANGE);
        List<LivingEntity> victims = level.m_6443_(LivingEntity.class, box,
            e -> e.m_6084_() && e != attacker && e != direct);
        int hit = 0;
        for (LivingEntity victim : victims) {
            // Allies of the attacker are neither debuffed nor counted.
            if (MaltruantFactionHelper.isFriendlyFire(attacker, victim)) continue;
            MaltruantFactionHelper.applyChronosapienDebuffs(victim);
            // Rolled separately for each victim, about 1 in 20.
            if (level.f_46441_.m_188501_() < DETRANSFORM_CHANCE) {
                MaltruantFactionHelper.applyDetransform(victim);
            }
            hit++;
        }
        // At least 1, so an impact with no living victims still counts as success.
        return Math.max(1, hit);
    }

    /**
     * The player running the command wins; otherwise the executing entity's owner chain.
     */
    private static Entity resolveAttacker(CommandSourceStack source, Entity direct) {
        // The player running the command; when it is null, the owner chain of the executing entity
        // is used instead.
        Entity attacker = source.m_230896_();
        if (attacker == null) {
            attacker = MaltruantFactionHelper.resolveTrueAttacker(direct);
        }
        return attacker;
    }
}
