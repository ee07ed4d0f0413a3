// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: only what the mod uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class PathNavigation {
  protected final Mob mob;
  protected final Level level;
  protected double speedModifier;
  private boolean canFloat;
  private boolean hasTarget;
  private double targetX, targetY, targetZ;

  protected PathNavigation(Mob mob, Level level) {
    this.mob = mob;
    this.level = level;
  }

  public boolean m_26519_(double x, double y, double z, double speed) {
    this.targetX = x;
    this.targetY = y;
    this.targetZ = z;
    this.speedModifier = speed;
    this.hasTarget = true;
    return true;
  }

  public boolean m_5624_(Entity entity, double speed) {
    return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
  }

  public boolean m_26571_() { return !hasTarget; }
  public void m_26573_() { hasTarget = false; }
  public void m_7008_(boolean canFloat) { this.canFloat = canFloat; }
}
