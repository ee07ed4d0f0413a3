// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.SlimeOuterLayer: only what the mod uses.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws nothing here, unlike Minecraft, which renders the outer slime model.
 */
public class SlimeOuterLayer<T extends LivingEntity> extends RenderLayer<T, SlimeModel<T>> {
  private final EntityModel<T> f_117455_;

  public SlimeOuterLayer(RenderLayerParent<T, SlimeModel<T>> renderer, EntityModel<T> model) {
    super(renderer);
    this.f_117455_ = model;
  }
}
