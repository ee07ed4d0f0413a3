// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture: only what the mod uses.
package net.minecraft.client.renderer.texture;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractTexture implements AutoCloseable {
  private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
  protected int id = -1;

  public int m_117963_() {
    // Ids come from a counter here, not OpenGL.
    if (id == -1) id = NEXT_ID.getAndIncrement();
    return id;
  }

  @Override
  public void close() {
    id = -1;
  }
}
