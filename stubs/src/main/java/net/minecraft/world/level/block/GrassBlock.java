// Stand-in for Minecraft's net.minecraft.world.level.block.GrassBlock: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class GrassBlock extends Block implements BonemealableBlock {
  public GrassBlock(Properties properties) {
    super(properties);
  }

  @Override
  public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean isClient) {
    return level.m_8055_(pos.m_7494_()).m_60795_();
  }

  /**
   * Empty here, while the game grows grass and flowers around the block.
   */
  @Override
  public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
  }
}
