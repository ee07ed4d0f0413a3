// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl: only what the mod uses.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Unlike the game's class, this has no tick, so a stored look target never turns the mob's head.
 */
public class LookControl {
  protected final Mob mob;
  protected double wantedX, wantedY, wantedZ;
  protected float yMaxRotSpeed, xMaxRotAngle;
  protected int lookAtCooldown;

  public LookControl(Mob mob) {
    this.mob = mob;
  }

  public void m_24960_(Entity entity, float yMax, float xMax) {
    this.wantedX = entity.m_20185_();
    this.wantedY = entity.m_20188_();
    this.wantedZ = entity.m_20189_();
    this.yMaxRotSpeed = yMax;
    this.xMaxRotAngle = xMax;
    this.lookAtCooldown = 2;
  }
}
