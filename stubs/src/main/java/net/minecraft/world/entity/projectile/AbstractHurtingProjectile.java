// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractHurtingProjectile: only what the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Lacks Minecraft's acceleration fields and flight tick.
 */
public abstract class AbstractHurtingProjectile extends Projectile {
  protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
    super(type, level);
  }

  @Override
  protected void m_8097_() {}
}
