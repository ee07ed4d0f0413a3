// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.RenderLayer: only what the mod uses.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
  private final RenderLayerParent<T, M> renderer;

  public RenderLayer(RenderLayerParent<T, M> renderer) {
    this.renderer = renderer;
  }

  public M m_117386_() {
    return this.renderer.m_7200_();
  }

  protected ResourceLocation m_117347_(T entity) {
    return this.renderer.m_5478_(entity);
  }
}
