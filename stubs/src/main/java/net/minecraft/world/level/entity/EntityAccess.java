// Stand-in for Minecraft's net.minecraft.world.level.entity.EntityAccess: only what the mod uses.
package net.minecraft.world.level.entity;

import net.minecraft.world.phys.AABB;

public interface EntityAccess {
  AABB m_20191_();
}
