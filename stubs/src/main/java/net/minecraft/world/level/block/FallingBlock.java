// Stand-in for Minecraft's net.minecraft.world.level.block.FallingBlock: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlock extends Block {
  public FallingBlock(Properties properties) {
    super(properties);
  }

  // Air and replaceable blocks (fluids, fire, plants) can be fallen into.
  public static boolean m_53241_(BlockState state) {
    return state.m_60795_() || state.m_247087_() || !state.m_60819_().m_76178_();
  }

  // onPlace: the fall is checked on a block tick two ticks later (getDelayAfterPlace).
  @Override
  public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    level.m_186460_(pos, this, 2);
  }

  /**
   * Empty: the host's tick starts the fall; nothing falls here.
   */
  @Override
  public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
  }
}
