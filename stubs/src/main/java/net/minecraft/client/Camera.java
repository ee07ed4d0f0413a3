// Stand-in for Minecraft's net.minecraft.client.Camera: only what the mod uses.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
  private Entity f_90551_;
  /**
   * Nothing here ever changes the camera's state, unlike Minecraft, which refreshes it each frame.
   */
  private Vec3 position = Vec3.f_82478_;
  private float xRot;
  private float yRot;
  private final Quaternionf rotation = new Quaternionf();
  private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
  private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);

  public Vec3 m_90583_() {
    return position;
  }

  public float m_90589_() {
    return xRot;
  }

  public float m_90590_() {
    return yRot;
  }

  public Quaternionf m_253121_() {
    return rotation;
  }

  public Entity m_90592_() {
    return f_90551_;
  }

  public Vector3f m_253058_() {
    return forwards;
  }

  public Vector3f m_253028_() {
    return up;
  }
}
