// Stand-in for Minecraft's net.minecraft.client.Options: only what the mod uses.
package net.minecraft.client;

public class Options {
  public boolean f_92062_;
  /**
   * Always first person here, as nothing can change it.
   */
  private CameraType cameraType = CameraType.FIRST_PERSON;

  public CameraType m_92176_() {
    return cameraType;
  }
}
