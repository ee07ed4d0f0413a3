// Stand-in for Minecraft's net.minecraft.world.entity.item.PrimedTnt: only what the mod uses.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
  public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
    super(type, level);
  }

  @Override
  protected void m_8097_() {}

  /**
   * Nothing is saved here, while Minecraft's PrimedTnt saves its fuse.
   */
  @Override
  protected void m_7380_(CompoundTag tag) {}

  @Override
  protected void m_7378_(CompoundTag tag) {}
}
