// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState: only what the mod uses.
package net.minecraft.world.entity;

public class WalkAnimationState {
  private float speed;
  private float position;

  void update(float target, float factor) {
    this.speed += (target - this.speed) * factor;
    this.position += this.speed;
  }
  public float m_267731_() { return speed; }
  public float m_267756_() { return position; }
}
