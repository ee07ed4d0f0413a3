// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager: only what the mod uses.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
  private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

  public void m_118495_(ResourceLocation path, AbstractTexture texture) {
    AbstractTexture old = byPath.put(path, texture);
    if (old != null && old != texture) old.close();
  }

  /**
   * An unregistered path gives null here; Minecraft loads and registers it.
   */
  public AbstractTexture m_118506_(ResourceLocation path) {
    return byPath.get(path);
  }

  public void m_118513_(ResourceLocation path) {
    AbstractTexture old = byPath.remove(path);
    if (old != null) old.close();
  }
}
