// Stand-in for Minecraft's net.minecraft.client.Timer: only what the mod uses.
package net.minecraft.client;

public class Timer {
  public float f_92518_;
  public float f_92519_;
  private long lastMs;
  private final float msPerTick;

  public Timer(float ticksPerSecond, long now) {
    this.msPerTick = 1000.0F / ticksPerSecond;
    this.lastMs = now;
  }
}
