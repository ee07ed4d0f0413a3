// Stand-in for Minecraft's net.minecraft.world.entity.projectile.FireworkRocketEntity: only what the mod uses.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile {
  public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
    super(type, level);
  }

  @Override
  protected void m_8097_() {}
}
