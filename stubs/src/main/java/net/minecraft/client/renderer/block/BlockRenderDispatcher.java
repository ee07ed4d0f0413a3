// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher: only what the mod uses.
package net.minecraft.client.renderer.block;

import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
  private static final BakedModel EMPTY_MODEL = new BakedModel() {
    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
      return List.of();
    }
  };

  /**
   * Always an empty model here, unlike Minecraft's baked block models.
   */
  public BakedModel m_110910_(BlockState state) {
    return EMPTY_MODEL;
  }
}
