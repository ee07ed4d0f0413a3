// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrowableProjectile: only what the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class ThrowableProjectile extends Projectile {
  protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
    super(type, level);
  }
}
