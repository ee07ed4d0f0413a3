// Stand-in for Minecraft's net.minecraft.world.entity.EntityDimensions: only what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
  public final float f_20377_;
  public final float f_20378_;
  public final boolean f_20379_;

  public EntityDimensions(float width, float height, boolean fixed) {
    this.f_20377_ = width;
    this.f_20378_ = height;
    this.f_20379_ = fixed;
  }

  public static EntityDimensions m_20398_(float width, float height) { return new EntityDimensions(width, height, true); }

  public AABB m_20384_(double x, double y, double z) {
    float hw = f_20377_ / 2.0F;
    return new AABB(x - hw, y, z - hw, x + hw, y + f_20378_, z + hw);
  }
}
