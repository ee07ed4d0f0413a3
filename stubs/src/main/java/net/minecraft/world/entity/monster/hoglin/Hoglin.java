// Stand-in for Minecraft's net.minecraft.world.entity.monster.hoglin.Hoglin: only what the mod uses.
package net.minecraft.world.entity.monster.hoglin;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Hoglin extends Animal {
  public Hoglin(EntityType<? extends Hoglin> type, Level level) {
    super(type, level);
  }

  /**
   * This gives null, while Minecraft's Hoglin returns a new baby hoglin.
   */
  @Nullable
  @Override
  public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return null; }
}
