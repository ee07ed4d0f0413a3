// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.MinecartTNT: only what the mod uses.
package net.minecraft.world.entity.vehicle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Saves and loads nothing, unlike Minecraft's, which keeps the TNTFuse value.
 */
public class MinecartTNT extends Entity {
  public MinecartTNT(EntityType<? extends MinecartTNT> type, Level level) {
    super(type, level);
  }

  @Override
  protected void m_8097_() {}

  @Override
  protected void m_7380_(CompoundTag tag) {}

  @Override
  protected void m_7378_(CompoundTag tag) {}
}
