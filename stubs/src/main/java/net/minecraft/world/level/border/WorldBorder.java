// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder: only what the mod uses.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/**
 * Center and size stay fixed here, while Minecraft's border can move and resize.
 */
public class WorldBorder {
  private double centerX;
  private double centerZ;
  private double size = 5.999997E7D;

  public boolean m_61937_(BlockPos pos) {
    double half = size / 2.0D;
    return pos.m_123341_() + 1 > centerX - half && pos.m_123341_() < centerX + half
        && pos.m_123343_() + 1 > centerZ - half && pos.m_123343_() < centerZ + half;
  }
}
