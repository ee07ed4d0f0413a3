// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.BoundingBox: only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

public class BoundingBox {
  private final int minX;
  private final int minY;
  private final int minZ;
  private final int maxX;
  private final int maxY;
  private final int maxZ;

  /**
   * Inverted corners are swapped silently here, while Minecraft also logs an error.
   */
  public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    this.minX = Math.min(minX, maxX);
    this.minY = Math.min(minY, maxY);
    this.minZ = Math.min(minZ, maxZ);
    this.maxX = Math.max(minX, maxX);
    this.maxY = Math.max(minY, maxY);
    this.maxZ = Math.max(minZ, maxZ);
  }

  public BlockPos m_162394_() {
    return new BlockPos(minX + (maxX - minX + 1) / 2, minY + (maxY - minY + 1) / 2, minZ + (maxZ - minZ + 1) / 2);
  }

  public int m_162395_() { return minX; }
  public int m_162398_() { return minZ; }
  public int m_162399_() { return maxX; }
  public int m_162401_() { return maxZ; }
}
