/*
 * Spawns up to amount projectiles of one entity type for a shooter; each created entity that is
 * not a Projectile is skipped but still uses up one loop turn. Each kept projectile gets the
 * optional entity data and a spawn point chosen by the shooter's tag. It is then given a vector
 * scaled by speed and the shooter as owner. Its Palladium property handler receives the resolved
 * uniform string before the projectile is passed to m_7967_.
 */
package chrono.compat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.util.property.EntityPropertyHandler;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public final class AlienEvoProjectileAbilityHelper {

    private static final String DEFAULT_UNIFORM = "prototype";

    private AlienEvoProjectileAbilityHelper() {
    }

    public static void spawnProjectiles(LivingEntity shooter, EntityType<?> entityType, CompoundTag entityData,
                                        float yawOffset, float pitchOffset, float yawInaccuracy,
                                        float pitchInaccuracy, Float yaw, Float pitch, int amount, float speed,
                                        boolean reuseCalculatedRotation, String uniform,
                                        StringProperty uniformProperty) {
        String resolvedUniform = normalizeUniform(uniform);

        // amount counts attempts, not successes; zero or a negative amount spawns nothing.
        for (int i = 0; i < amount; i++) {
            Entity entity = entityType.m_20615_(shooter.m_9236_());
            if (!(entity instanceof Projectile projectile)) {
                continue;
            }

            if (entityData != null) {
                // Applied per projectile only when non-null, so a null tag leaves each projectile
                // with the state its type gives it.
                projectile.m_20258_(entityData.m_6426_());
            }

            float usedYaw = shooter.m_146908_() + yawOffset + randomCentered(yawInaccuracy);
            float usedPitch = shooter.m_146909_() + pitchOffset + randomCentered(pitchInaccuracy);
            // A fixed pitch or yaw replaces the whole sum, so offset and random jitter are dropped
            // for that axis.
            if (pitch != null) {
                usedPitch = pitch;
            }
            if (yaw != null) {
                usedYaw = yaw;
            }

            // Degrees to radians, negated; with usedYaw 90 and usedPitch 0, yRot is about -1.571,
            // so the else branch spawns at x - 1 and z + 0.
            float yRot = -usedYaw * 0.017453292F;
            float xRot = -usedPitch * 0.017453292F;

            double spawnX;
            double spawnY;
            double spawnZ;
            if (shooter.m_19880_().contains("Clockwork_10k")) {
                // Tagged shooters fire from a fixed point beside and below the eyes, based on body yaw
                double bodyYaw = Math.toRadians(shooter.m_146908_());
                // With m_146908_ at 0, forward is (0, 1) and side is (1, 0), giving a spawn at x -
                // 1.2 and z + 1.0, with no pitch, offset or jitter used.
                double forwardX = -Math.sin(bodyYaw);
                double forwardZ = Math.cos(bodyYaw);
                double sideX = Math.cos(bodyYaw);
                double sideZ = Math.sin(bodyYaw);
                double sideOffset = -1.2D;
                double forwardOffset = 1.0D;
                double heightOffset = 0.8D;
                spawnX = shooter.m_20185_() + (forwardX * forwardOffset) + (sideX * sideOffset);
                spawnY = shooter.m_20186_() + shooter.m_20192_() - heightOffset;
                spawnZ = shooter.m_20189_() + (forwardZ * forwardOffset) + (sideZ * sideOffset);
            } else {
                spawnX = shooter.m_20185_() + Math.cos(xRot) * Math.sin(yRot);
                spawnY = shooter.m_20186_() + shooter.m_20192_() + Math.sin(xRot);
                spawnZ = shooter.m_20189_() + Math.cos(xRot) * Math.cos(yRot);
            }

            projectile.m_6034_(spawnX, spawnY, spawnZ);
            projectile.m_37251_(shooter, shooter.m_146909_(), shooter.m_146908_(), 0.0F, speed, 0.0F);

            // Both branches scale by speed and add shooter.m_20184_(); only the true branch uses
            // usedPitch and usedYaw, so offsets, jitter and overrides shape the direction.
            if (!reuseCalculatedRotation) {
                projectile.m_20256_(shooter.m_20154_()
                        .m_82490_((double) speed)
                        .m_82549_(shooter.m_20184_()));
            } else {
                projectile.m_20256_(Vec3.m_82498_(usedPitch, usedYaw)
                        .m_82490_((double) speed)
                        .m_82549_(shooter.m_20184_()));
            }

            projectile.m_5602_(shooter);
            EntityPropertyHandler.getHandler(projectile).ifPresent(handler ->
                    setStringProperty(handler, uniformProperty, resolvedUniform));
            shooter.m_9236_().m_7967_(projectile);
        }
    }

    /**
     * Returns a value in [-range, range); range 5 gives Math.random() * 10 - 5, and zero or a
     * negative range gives exactly 0.
     */
    private static float randomCentered(float range) {
        if (range <= 0.0F) {
            return 0.0F;
        }
        return (float) (Math.random() * 2.0D * range - range);
    }

    /**
     * Null or empty input falls back to "prototype"; any other string, even blank spaces, is kept
     * as is.
     */
    private static String normalizeUniform(String uniform) {
        return uniform == null || uniform.isEmpty() ? DEFAULT_UNIFORM : uniform;
    }

    /**
     * Looks up by the given property's key; a matching StringProperty is set, and a missing one is
     * registered with an empty default and then set. A property of another type under that key is
     * left untouched.
     */
    private static void setStringProperty(EntityPropertyHandler handler, StringProperty uniformProperty,
                                          String value) {
        PalladiumProperty<?> property = handler.getPropertyByName(uniformProperty.getKey());
        if (property instanceof StringProperty stringProperty) {
            handler.set(stringProperty, value);
        } else if (property == null) {
            handler.register(uniformProperty, "");
            handler.set(uniformProperty, value);
        }
    }
}
