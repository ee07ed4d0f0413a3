/*
 * Applies faction and Chronosapien combat rules through three Forge event hooks. Each hook first
 * asks MaltruantFactionHelper whether the hit is friendly fire and cancels or skips it if so.
 * Living hurt events can also be cancelled by a Maltruant dodge, or trigger Chronosapien debuffs
 * and impact effects. Projectile impacts handle phasing bosses, ships, TimeBeast beam damage,
 * detransform rolls, impact effects and ash replacement on entity and block hits. The hurt hook
 * skips Chronosapien projectiles, which leaves their effects to the impact hook so they are not
 * applied twice.
 */
package chrono.event;

import chrono.entity.MaltruantEntity;
import chrono.entity.ShipEntity;
import chrono.entity.TimeBeastEntity;
import chrono.entity.util.MaltruantFactionHelper;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles faction friendly-fire, Maltruant dodge, Chronosapien debuffs+impact FX,
 * Chronosapien projectile impact, and TimeBeast hit effects — all in one host.
 */
@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MaltruantCombatEvents {

    private MaltruantCombatEvents() {}

    /**
     * Cancels the attack at its earliest stage when the attacker returned by resolveTrueAttacker
     * counts as friendly to the target, so no hurt event follows.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();

        Entity attacker = MaltruantFactionHelper.resolveTrueAttacker(source);
        if (MaltruantFactionHelper.isFriendlyFire(attacker, target))
            event.setCanceled(true);
    }

    /**
     * Runs three checks in order: friendly fire, Maltruant dodge, then Chronosapien effects. A
     * cancel or return at any check ends the handling, so a dodged hit never gets debuffs.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();

        Entity attacker = MaltruantFactionHelper.resolveTrueAttacker(event.getSource());
        if (MaltruantFactionHelper.isFriendlyFire(attacker, target)) {
            event.setCanceled(true);
            return;
        }

        Entity direct = event.getSource().m_7640_();

        // A dodge is tried only when the direct entity is moving with squared speed above 0.02
        // (about 0.14 blocks per tick), so still or slow sources are never dodged. The hit is
        // cancelled only if tryDodgeFromEvent reports success.
        if (target instanceof MaltruantEntity boss
                && direct != null && direct.m_20184_().m_82556_() > 0.02
                && boss.tryDodgeFromEvent(direct)) {
            event.setCanceled(true);
            return;
        }

        // Chronosapien stat effects + impact VFX
        if (!(target.m_9236_() instanceof ServerLevel serverLevel) || target.m_9236_().f_46443_) return;
        if (!MaltruantFactionHelper.isChronosapienDamage(event.getSource())) return;

        // Chronosapien projectiles are handled by onProjectileImpact, which applies the same
        // debuffs and impact, so returning here keeps them from being applied twice.
        if (direct != null && MaltruantFactionHelper.isChronosapienProjectile(direct)) return;
        if (target instanceof ShipEntity) return;

        MaltruantFactionHelper.applyChronosapienDebuffs(target);
        Entity impactAttacker = event.getSource().m_7639_();
        // Damage with no direct entity uses the attacker as the impact's source.
        Entity impactSource = direct != null ? direct : impactAttacker;
        MaltruantFactionHelper.playChronosapienImpact(serverLevel, target.m_20191_().m_82399_(),
                false, impactSource, impactAttacker);
    }

    /**
     * Resolves a projectile impact on the server only. Entity hits and block hits take separate
     * branches, and each entity-hit rule that returns early leaves the impacts listed after it
     * unapplied.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (projectile.m_9236_().f_46443_ || !(projectile.m_9236_() instanceof ServerLevel serverLevel)) return;

        HitResult hitResult = event.getRayTraceResult();

        // --- Entity hit: phasing, faction friendly-fire, Chronosapien stat effects ---
        if (hitResult instanceof EntityHitResult entityHitResult) {
            Entity hitEntity = entityHitResult.m_82443_();

            // A phasing Maltruant lets projectiles pass through: SKIP_ENTITY ignores the hit
            // rather than cancelling the projectile.
            if (hitEntity instanceof MaltruantEntity boss && boss.isPhasing()) {
                event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
                return;
            }

            if (MaltruantFactionHelper.isFriendlyFire(projectile, hitEntity)) {
                event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
                return;
            }

            // Non-living targets and non-Chronosapien projectiles keep the default impact with no
            // extra effects.
            if (!(hitEntity instanceof LivingEntity living)) return;
            if (!MaltruantFactionHelper.isChronosapienProjectile(projectile)) return;

            if (living instanceof ShipEntity) {
                event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
                return;
            }

            boolean explosiveImpact = MaltruantFactionHelper.isMaltruantHandShotProjectile(projectile);
            boolean isTimeBeastShot = projectile.m_19749_() instanceof TimeBeastEntity;

            // A TimeBeast shot passes through the entity. It then deals a fixed 2.0 damage of type
            // chrono_machina:chronosapien_beam, attributed to the projectile's owner, while the
            // debuffs and impact below still apply.
            if (isTimeBeastShot) {
                event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
                ResourceKey<DamageType> beamTypeKey = ResourceKey.m_135785_(Registries.f_268580_,
                        new ResourceLocation("chrono_machina", "chronosapien_beam"));
                DamageSource beamDamageSource = new DamageSource(
                        serverLevel.m_9598_()
                                   .m_175515_(Registries.f_268580_)
                                   .m_246971_(beamTypeKey),
                        projectile.m_19749_());
                living.m_6469_(beamDamageSource, 2.0f);
            }

            // Chronosapien stat effects
            MaltruantFactionHelper.applyChronosapienDebuffs(living);
            MaltruantFactionHelper.applyTimeBeastHitEffects(projectile, living);

            // The two 5% detransform rolls are independent, so a projectile matching both
            // conditions gets two chances.
            if (MaltruantFactionHelper.isMaltruantDoubleBeamProjectile(projectile)
                    && serverLevel.f_46441_.m_188501_() < 0.05f) {
                MaltruantFactionHelper.applyDetransform(living);
            }

            if (isTimeBeastShot && serverLevel.f_46441_.m_188501_() < 0.05f) {
                MaltruantFactionHelper.applyDetransform(living);
            }

            MaltruantFactionHelper.playChronosapienImpact(serverLevel, entityHitResult.m_82450_(),
                    explosiveImpact, projectile, projectile.m_19749_());

            // Hand shots also turn nearby blocks to ash around the struck entity's block position,
            // using the same radius and chance as block hits.
            if (explosiveImpact) {
                MaltruantFactionHelper.replaceBlocksWithAsh(serverLevel, living.m_20183_(), 1, 0.45f);
            }
            return;
        }

        // --- Block hit: Chronosapien impact VFX ---
        if (hitResult instanceof BlockHitResult blockHitResult) {
            if (MaltruantFactionHelper.isChronosapienProjectile(projectile)) {
                boolean explosiveImpact = MaltruantFactionHelper.isMaltruantHandShotProjectile(projectile);
                boolean isTimeBeastShot = projectile.m_19749_() instanceof TimeBeastEntity;
                MaltruantFactionHelper.playChronosapienImpact(serverLevel, blockHitResult.m_82450_(),
                        explosiveImpact, projectile, projectile.m_19749_());
                if (!isTimeBeastShot) {
                    MaltruantFactionHelper.replaceBlocksWithAsh(serverLevel, blockHitResult.m_82425_(), 1, 0.45f);
                }
            }
        }
    }
}
