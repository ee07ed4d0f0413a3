// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer: only what the mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
  protected final EntityRenderDispatcher f_114476_;
  protected float f_114477_;

  protected EntityRenderer(EntityRendererProvider.Context context) {
    this.f_114476_ = context == null ? null : context.m_174022_();
  }

  /**
   * Always true here, unlike Minecraft, which culls against the frustum.
   */
  public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
    return true;
  }

  public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
      int packedLight) {
  }

  public abstract ResourceLocation m_5478_(T entity);
}
