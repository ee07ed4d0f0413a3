// Stand-in for Minecraft's net.minecraft.world.level.entity.EntityTypeTest: only what the mod uses.
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

public interface EntityTypeTest<B, T extends B> {
  @Nullable
  T m_141992_(B entity);

  Class<? extends B> m_142225_();
}
