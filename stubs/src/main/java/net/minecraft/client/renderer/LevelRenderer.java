// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer: only what the mod uses.
package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

public class LevelRenderer {
  private int dirtyCalls;

  /**
   * Only counts calls; Minecraft marks the sections for rebuild.
   */
  public void m_109494_(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    dirtyCalls++;
  }

  public static int m_109541_(ClientLevel level, BlockPos pos) {
    return 15728880; // full sky and block light
  }
}
