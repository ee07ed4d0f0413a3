// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BakedQuad: only what the mod uses.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BakedQuad {
  protected final Direction direction;
  private final boolean shade;

  /**
   * Vertices and tint index are dropped here, unlike Minecraft.
   */
  public BakedQuad(int[] vertices, int tintIndex, Direction direction, boolean shade) {
    this.direction = direction;
    this.shade = shade;
  }

  public Direction m_111306_() {
    return direction;
  }

  public boolean m_111307_() {
    return shade;
  }
}
