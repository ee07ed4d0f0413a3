// Stand-in for Minecraft's net.minecraft.client.resources.model.BakedModel: only what the mod uses.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface BakedModel {
  List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);
}
