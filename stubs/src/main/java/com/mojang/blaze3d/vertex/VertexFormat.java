// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat: only what the mod uses.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
  private final List<String> elements;

  public VertexFormat(List<String> elements) {
    this.elements = List.copyOf(elements);
  }

  @Override
  public String toString() {
    return "format: " + elements;
  }

  public enum Mode {
    QUADS
  }
}
