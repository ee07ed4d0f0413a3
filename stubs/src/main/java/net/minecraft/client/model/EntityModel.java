// Stand-in for Minecraft's net.minecraft.client.model.EntityModel: only what the mod uses.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
  public float attackTime;
  public boolean riding;
  public boolean young = true;

  public abstract void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
      float red, float green, float blue, float alpha);

  public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
      float headPitch);

  public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
  }

  public void m_102624_(EntityModel<T> other) {
    other.attackTime = this.attackTime;
    other.riding = this.riding;
    other.young = this.young;
  }
}
