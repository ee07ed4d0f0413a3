// Stand-in for Minecraft's net.minecraft.world.entity.monster.piglin.Piglin: only what the mod uses.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Piglin extends Monster {
  private boolean baby;

  public Piglin(EntityType<? extends Piglin> type, Level level) {
    super(type, level);
  }

  /**
   * Only the flag is stored; Minecraft also gives babies a speed boost.
   */
  @Override
  public void m_6863_(boolean baby) { this.baby = baby; }
}
