// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.ZombieHorse: only what the mod uses.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZombieHorse extends AbstractHorse {
  public ZombieHorse(EntityType<? extends ZombieHorse> type, Level level) {
    super(type, level);
  }
}
