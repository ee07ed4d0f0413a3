// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.Map;

public interface MultiBufferSource {
  VertexConsumer m_6299_(RenderType renderType);

  class BufferSource implements MultiBufferSource {
    private final Map<RenderType, BufferBuilder> builders = new HashMap<>();

    @Override
    public VertexConsumer m_6299_(RenderType renderType) {
      return builders.computeIfAbsent(renderType, t -> new BufferBuilder(256));
    }

    /**
     * Drops the buffers without drawing them, where Minecraft's BufferSource renders each batch
     * first.
     */
    public void m_109911_() {
      builders.clear();
    }

    public void m_109912_(RenderType renderType) {
      builders.remove(renderType);
    }
  }
}
