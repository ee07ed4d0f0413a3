// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: only what the mod uses.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
  /**
   * Never updated here, so it stays the identity rotation.
   */
  private Quaternionf cameraOrientation = new Quaternionf();

  public Quaternionf m_253208_() {
    return cameraOrientation;
  }
}
