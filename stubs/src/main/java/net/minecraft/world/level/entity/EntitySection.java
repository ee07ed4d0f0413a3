// Stand-in for Minecraft's net.minecraft.world.level.entity.EntitySection: only what the mod uses.
package net.minecraft.world.level.entity;

import net.minecraft.util.ClassInstanceMultiMap;

public class EntitySection<T extends EntityAccess> {
  private final ClassInstanceMultiMap<T> f_156827_;

  public EntitySection(Class<T> entityClass) {
    this.f_156827_ = new ClassInstanceMultiMap<>(entityClass);
  }
}
