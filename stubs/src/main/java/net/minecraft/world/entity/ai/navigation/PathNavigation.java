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

  /**
   * Always succeeds here, with no path search; Minecraft returns false when no path is found.
   */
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

  // tick: walks straight toward the goal at the mob's movement speed times the speed modifier; done
  // once within reach (half the mob's width plus one block, horizontally).
  public void m_7638_() {
    if (!hasTarget) return;
    double dx = targetX - mob.m_20185_(), dz = targetZ - mob.m_20189_();
    double dist = Math.sqrt(dx * dx + dz * dz);
    if (dist <= mob.m_20205_() / 2.0 + 1.0) {
      hasTarget = false;
      return;
    }
    double speed = mob.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_) * speedModifier;
    net.minecraft.world.phys.Vec3 v = mob.m_20184_();
    mob.m_20334_(dx / dist * speed, v.f_82480_, dz / dist * speed);
    mob.m_146922_((float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F);
  }
  public void m_26573_() { hasTarget = false; }
  public void m_7008_(boolean canFloat) { this.canFloat = canFloat; }
}
