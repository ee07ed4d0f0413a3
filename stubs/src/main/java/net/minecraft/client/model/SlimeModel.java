// Stand-in for Minecraft's net.minecraft.client.model.SlimeModel: only what the mod uses.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.entity.Entity;

public class SlimeModel<T extends Entity> extends EntityModel<T> {
  /**
   * Draws nothing, where Minecraft's SlimeModel renders its parts.
   */
  @Override
  public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
      float red, float green, float blue, float alpha) {
  }

  @Override
  public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
      float headPitch) {
  }
}
