// Stand-in for Palladium's net.threetag.palladium.entity.CustomProjectile (palladium:custom_projectile): the NBT fields the mod writes.
package net.threetag.palladium.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class CustomProjectile extends ThrowableProjectile {
    private float damage;
    private float gravity;
    private float size = 0.25F;
    private int lifetime;
    private boolean dieOnEntityHit;
    private boolean dieOnBlockHit;
    private String commandOnEntityHit = "";
    private String commandOnBlockHit = "";

    public CustomProjectile(EntityType<? extends CustomProjectile> type, Level level) {
        super(type, level);
    }

    // Palladium registers its type with the entity types (the host calls this with the registry events).
    public static void register() {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("palladium", "custom_projectile"),
                EntityType.Builder.<CustomProjectile>m_20704_(CustomProjectile::new, MobCategory.MISC).m_20699_(0.25F, 0.25F)
                        .m_20712_("palladium:custom_projectile"));
    }

    /**
     * Defines no synced data, so the client copy never receives these settings and keeps its size
     * at 0.25.
     */
    @Override
    protected void m_8097_() {
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return new EntityDimensions(size, size, false);
    }

    /**
     * Missing keys read as 0, false or an empty string, and this stub writes none of these fields
     * when saving, so a reloaded projectile gets size 0 and lifetime 0 and is discarded on its
     * first server tick, since the tick count of 1 is at least 0.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        damage = tag.m_128457_("Damage");
        gravity = tag.m_128457_("Gravity");
        size = tag.m_128457_("Size");
        lifetime = tag.m_128451_("Lifetime");
        dieOnEntityHit = tag.m_128471_("DieOnEntityHit");
        dieOnBlockHit = tag.m_128471_("DieOnBlockHit");
        commandOnEntityHit = tag.m_128461_("CommandOnEntityHit");
        commandOnBlockHit = tag.m_128461_("CommandOnBlockHit");
    }

    // Each server tick: the first block or living entity on this tick's path is hit unless ProjectileImpactEvent is
    // cancelled or given another impact result; then the projectile moves by its velocity and gravity pulls it down.
    // The client copy follows the server's.
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        Vec3 motion = m_20184_();
        Vec3 from = m_20191_().m_82399_();
        HitResult hit = blockHit(from, from.m_82549_(motion));
        Vec3 to = hit != null ? hit.m_82450_() : from.m_82549_(motion);
        double best = Double.MAX_VALUE;
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(size + 1.0),
                e -> e != m_19749_() && e.m_6084_() && !e.m_5833_())) {
            // As the game's clip, a box the path starts in is not hit (so a skipped entity is not hit again).
            AABB box = e.m_20191_().m_82400_(size / 2.0);
            Vec3 at = box.m_82390_(from) ? null : box.m_82371_(from, to).orElse(null);
            if (at != null && at.m_82557_(from) < best) {
                best = at.m_82557_(from);
                hit = new EntityHitResult(e, at);
            }
        }
        if (hit != null) {
            ProjectileImpactEvent event = new ProjectileImpactEvent(this, hit);
            if (!MinecraftForge.EVENT_BUS.post(event) && event.getImpactResult() == ProjectileImpactEvent.ImpactResult.DEFAULT) {
                onHit(hit);
            }
        }
        if (m_213877_()) return;
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        m_20256_(motion.m_82520_(0.0, -gravity, 0.0));
        if (f_19797_ >= lifetime) m_146870_();
    }

    private BlockHitResult blockHit(Vec3 from, Vec3 to) {
        BlockHitResult hit = null;
        double best = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274446_(from), BlockPos.m_274446_(to))) {
            for (AABB box : m_9236_().m_8055_(p).m_60812_(m_9236_(), p).m_83299_()) {
                Vec3 at = box.m_82338_(p).m_82371_(from, to).orElse(null);
                if (at != null && at.m_82557_(from) < best) {
                    best = at.m_82557_(from);
                    Vec3 d = to.m_82546_(from);
                    hit = new BlockHitResult(at, Direction.m_122366_(-d.f_82479_, -d.f_82480_, -d.f_82481_), p, false);
                }
            }
        }
        return hit;
    }

    // Damage from a thrown projectile owned by the shooter, then the hit command as this projectile (permission 2).
    private void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult entityHit) {
            Entity owner = m_19749_();
            entityHit.m_82443_().m_6469_(m_269291_().m_269104_(this, owner), damage);
            runCommand(commandOnEntityHit);
            if (dieOnEntityHit) m_146870_();
        } else {
            runCommand(commandOnBlockHit);
            if (dieOnBlockHit) m_146870_();
        }
    }

    private void runCommand(String command) {
        if (!command.isEmpty() && m_20194_() != null) {
            m_20194_().m_129892_().m_230957_(m_20203_().m_81325_(2), command);
        }
    }
}
