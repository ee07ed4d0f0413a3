// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: only what the mod uses.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderDispatcher {
  /**
   * Nothing fills this map here, so lookups give null and m_112272_ returns true.
   */
  private final Map<Class<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

  @SuppressWarnings("unchecked")
  public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) {
    return (BlockEntityRenderer<E>) renderers.get(blockEntity.getClass());
  }

  public <E extends BlockEntity> boolean m_112272_(E blockEntity, PoseStack poseStack, MultiBufferSource buffer,
      int packedLight, int packedOverlay) {
    BlockEntityRenderer<E> renderer = this.m_112265_(blockEntity);
    if (renderer == null) return true;
    renderer.m_6922_(blockEntity, 0.0F, poseStack, buffer, packedLight, packedOverlay);
    return false;
  }
}
