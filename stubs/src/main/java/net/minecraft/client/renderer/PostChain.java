// Stand-in for Minecraft's net.minecraft.client.renderer.PostChain: only what the mod uses.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class PostChain {
  private final String name;
  private final List<PostPass> passes = new ArrayList<>();

  public PostChain(String name) {
    this.name = name;
  }

  public final String m_110022_() {
    return name;
  }
}
