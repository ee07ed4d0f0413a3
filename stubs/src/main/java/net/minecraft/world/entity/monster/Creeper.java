// Stand-in for Minecraft's net.minecraft.world.entity.monster.Creeper: only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The value is only stored; unlike Minecraft's Creeper, this stub never swells or explodes.
 */
public class Creeper extends Monster {
  private int swellDir = -1;

  public Creeper(EntityType<? extends Creeper> type, Level level) {
    super(type, level);
  }

  public void m_32283_(int dir) { this.swellDir = dir; }
}
