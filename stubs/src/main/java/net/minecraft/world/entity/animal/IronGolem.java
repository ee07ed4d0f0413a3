// Stand-in for Minecraft's net.minecraft.world.entity.animal.IronGolem: only what the mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class IronGolem extends PathfinderMob {
  private boolean playerCreated;

  public IronGolem(EntityType<? extends IronGolem> type, Level level) {
    super(type, level);
  }

  // isPlayerCreated: only a golem a player built from blocks is; it is saved as PlayerCreated.
  public boolean m_28876_() {
    return playerCreated;
  }

  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128379_("PlayerCreated", playerCreated);
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    playerCreated = tag.m_128471_("PlayerCreated");
  }
}
