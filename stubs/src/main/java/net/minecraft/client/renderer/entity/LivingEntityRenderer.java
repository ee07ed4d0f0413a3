// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer: only what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
    implements RenderLayerParent<T, M> {
  protected M f_115290_;

  public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
    super(context);
    this.f_115290_ = model;
    this.f_114477_ = shadowRadius;
  }

  @Override
  public M m_7200_() {
    return this.f_115290_;
  }

  /**
   * Fixed value here, unlike Minecraft, which derives it from hurt state.
   */
  public static int m_115338_(LivingEntity entity, float whiteOverlayProgress) {
    return OverlayTexture.f_118083_;
  }
}
