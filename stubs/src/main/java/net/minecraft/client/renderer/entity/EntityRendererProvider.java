// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider: only what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
  EntityRenderer<T> m_174009_(Context context);

  class Context {
    private final EntityRenderDispatcher entityRenderDispatcher;

    public Context(EntityRenderDispatcher entityRenderDispatcher) {
      this.entityRenderDispatcher = entityRenderDispatcher;
    }

    public EntityRenderDispatcher m_174022_() {
      return entityRenderDispatcher;
    }
  }
}
