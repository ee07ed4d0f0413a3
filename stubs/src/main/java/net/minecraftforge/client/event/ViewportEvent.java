// Stand-in for Forge's net.minecraftforge.client.event.ViewportEvent: camera/viewport setup events.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ViewportEvent extends Event {
  public static class ComputeCameraAngles extends ViewportEvent {
    /**
     * These start at zero, while Forge seeds them from the camera.
     */
    private float yaw;
    private float pitch;

    public float getYaw() {
      return yaw;
    }

    public void setYaw(float yaw) {
      this.yaw = yaw;
    }

    public float getPitch() {
      return pitch;
    }

    public void setPitch(float pitch) {
      this.pitch = pitch;
    }
  }
}
