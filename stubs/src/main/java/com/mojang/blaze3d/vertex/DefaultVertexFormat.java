// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat: only what the mod uses.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class DefaultVertexFormat {
  public static final VertexFormat f_85815_ = new VertexFormat(List.of("Position", "Color"));
  public static final VertexFormat f_85816_ = new VertexFormat(List.of("Position", "Color", "UV2"));
  public static final VertexFormat f_85820_ = new VertexFormat(List.of("Position", "Color", "UV0", "UV2"));
}
