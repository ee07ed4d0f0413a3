// Stand-in for Minecraft's net.minecraft.world.level.ServerLevelAccessor: only what the mod uses.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
  boolean m_7967_(Entity entity);

  // The host also adds every passenger; passengers are not modelled here.
  default void m_47205_(Entity entity) {
    m_7967_(entity);
  }
}
