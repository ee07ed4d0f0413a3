package chrono.entity;

import chrono.entity.util.MaltruantFactionHelper;
import chrono.network.ChronoNetwork;
import chrono.network.packet.CameraShakePacket;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side plumbing shared by the three bosses: target pick-up, shots and camera shake.
 */
final class BossCombat {
    private BossCombat() {}

    /**
     * Keeps a valid current target, otherwise picks the nearest survival player within range.
     */
    @Nullable
    static LivingEntity refreshTarget(Mob boss, double range) {
        LivingEntity target = boss.m_5448_();
        // A current target is kept out to 1.5 times range (2.25 is 1.5 squared), but a new one is
        // only picked within range. With range 32, a locked target stays until 48 blocks, so the
        // mob does not flick between targets at the edge. A player target is dropped when either
        // of the two mode checks used in the search below holds.
        if (target != null && target.m_6084_() && MaltruantFactionHelper.canTarget(boss, target)
                && !(target instanceof Player p && (p.m_7500_() || p.m_5833_()))
                && boss.m_20280_(target) <= range * range * 2.25) {
            return target;
        }
        Player nearest = null;
        // The search box is a cube, so starting best at range squared also drops players in its
        // corners beyond range. The strict < keeps the first of equal distances.
        double best = range * range;
        for (Player player : boss.m_9236_().m_6443_(Player.class, boss.m_20191_().m_82400_(range),
                p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_() && MaltruantFactionHelper.canTarget(boss, p))) {
            double d = boss.m_20280_(player);
            if (d < best) {
                best = d;
                nearest = player;
            }
        }
        // Always written, so when no candidate is found the mob's target is cleared to null.
        boss.m_6710_(nearest);
        return nearest;
    }

    /**
     * Fires a Palladium custom projectile owned by the shooter and carrying the given tags, so the
     * mod's impact handlers treat it as the boss's shot. Without Palladium no shot is fired.
     */
    static void fireShot(Mob shooter, Vec3 origin, Vec3 aimPoint, float damage, float speed, String... tags) {
        if (!(shooter.m_9236_() instanceof ServerLevel level)) return;
        Vec3 dir = aimPoint.m_82546_(origin);
        // A zero-length aim (aim point on the origin) falls back to the shooter's look direction.
        if (dir.m_82556_() <= 1.0E-6) dir = shooter.m_20154_();
        dir = dir.m_82541_();

        EntityType<?> type = EntityType.m_20632_("palladium:custom_projectile").orElse(null);
        Entity entity = type != null ? type.m_20615_(level) : null;
        // If the Palladium type is absent or cannot be created, the method returns without firing
        // or raising anything.
        if (entity == null) return;
        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("id", "palladium:custom_projectile");
        nbt.m_128350_("Damage", damage);
        nbt.m_128350_("Gravity", 0.0F);
        nbt.m_128350_("Size", 0.6F);
        nbt.m_128405_("Lifetime", 60);
        nbt.m_128379_("DieOnEntityHit", true);
        nbt.m_128379_("DieOnBlockHit", true);
        ListTag tagList = new ListTag();
        for (String tag : tags) tagList.add(StringTag.m_129297_(tag));
        nbt.m_128365_("Tags", tagList);
        // The tag is loaded before position, rotation, owner and velocity are set, so those later
        // calls win over anything the load sets.
        entity.m_20258_(nbt);

        // 57.2957763671875 is 180/π. Yaw is measured from +Z: direction (0,0,1) gives 90 − 90 = 0,
        // and (1,0,0) gives 0 − 90 = −90. Pitch is negative when aiming up, so straight up gives
        // −90.
        float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.2957763671875D) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * 57.2957763671875D);
        entity.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, yaw, pitch);
        if (entity instanceof Projectile projectile) {
            projectile.m_5602_(shooter);
            // Zero inaccuracy: the shot flies exactly along dir at the given speed.
            projectile.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, speed, 0.0F);
        }
        level.m_7967_(entity);
    }

    /**
     * Moves the mob to a random spot between minRange and maxRange blocks (horizontally) from
     * center that has solid ground and free head room. Returns false if no spot was found.
     */
    static boolean teleportNear(Mob mob, Vec3 center, int minRange, int maxRange) {
        net.minecraft.world.level.Level level = mob.m_9236_();
        BlockPos origin = BlockPos.m_274446_(center);
        // Head room in whole blocks, rounded up: a mob 2.9 tall needs 3 free blocks.
        int height = (int) Math.ceil(mob.m_20206_());
        for (int attempt = 0; attempt < 24; attempt++) {
            // dx and dz are uniform in [−maxRange, maxRange]. The ring test below rejects the
            // square's corners and the inner disc: with range 1..3, (3,3) has d2 18 and is
            // skipped.
            int dx = mob.m_217043_().m_188503_(maxRange * 2 + 1) - maxRange;
            int dz = mob.m_217043_().m_188503_(maxRange * 2 + 1) - maxRange;
            int d2 = dx * dx + dz * dz;
            if (d2 == 0 || d2 < minRange * minRange || d2 > maxRange * maxRange) continue;
            // Tries one block up first, then level, then one and two down, so the highest fitting
            // spot wins.
            for (int dy = 1; dy >= -2; dy--) {
                BlockPos feet = origin.m_7918_(dx, dy, dz);
                BlockPos below = feet.m_7495_();
                // The block under the feet needs a non-empty collision shape. Every block from the
                // feet up through the head height must be empty.
                if (level.m_8055_(below).m_60812_(level, below).m_83281_()) continue;
                boolean free = true;
                for (int h = 0; h < height && free; h++) {
                    BlockPos p = feet.m_6630_(h);
                    free = level.m_8055_(p).m_60812_(level, p).m_83281_();
                }
                if (!free) continue;
                // Lands on the block centre. After 24 failed samples the mob stays where it was.
                mob.m_6021_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5);
                return true;
            }
        }
        return false;
    }

    /**
     * Camera shake for every player within radius, weaker with distance.
     */
    static void shakeNearby(ServerLevel level, Vec3 center, double radius, int ticks, float strength) {
        for (ServerPlayer player : level.m_6907_()) {
            double d = Math.sqrt(player.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_));
            if (d <= radius) {
                // Linear falloff that reaches 0.2 of strength at the edge, not zero. With radius
                // 32 and strength 3: 3.0 at the centre, 1.8 at 16 blocks, 0.6 at 32.
                ChronoNetwork.sendToPlayer(new CameraShakePacket(ticks, strength * (float) (1.0 - d / (radius * 1.25))), player);
            }
        }
    }

    /**
     * Body yaw interpolated for rendering.
     */
    static float bodyYaw(LivingEntity entity, float partialTick) {
        // The yaw difference is wrapped into −180..180, so a turn from 170 to −170 interpolates
        // through +20 degrees rather than −340.
        return entity.f_20884_ + Mth.m_14177_(entity.f_20883_ - entity.f_20884_) * partialTick;
    }

    /**
     * World position at the given right/up/forward offsets from the entity's feet, turned by its
     * body yaw.
     */
    static Vec3 bodyOffset(LivingEntity entity, float partialTick, double right, double up, double forward) {
        float yawRad = bodyYaw(entity, partialTick) * ((float) Math.PI / 180.0F);
        // Yaw 0 faces +Z, so forward is (0,0,1) and right is (−1,0,0). At yaw 90, forward is
        // (−1,0,0).
        double fx = -Math.sin(yawRad);
        double fz = Math.cos(yawRad);
        // Right of the facing direction is (-fz, fx) on the horizontal plane.
        double rx = -fz;
        double rz = fx;
        // Starts from the interpolated position, so render-time callers get smooth motion.
        return entity.m_20318_(partialTick).m_82520_(fx * forward + rx * right, up, fz * forward + rz * right);
    }
}
