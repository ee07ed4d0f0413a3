// Stand-in for Forge's net.minecraftforge.common.util.BlockSnapshot: a block state remembered at a position.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
  private final Level level;
  private final BlockPos pos;
  private final BlockState replacedBlock;

  /**
   * The dimension key is ignored here; Forge's snapshot keeps it.
   */
  public BlockSnapshot(ResourceKey<Level> dim, Level level, BlockPos pos, BlockState state) {
    this.level = level;
    this.pos = pos;
    this.replacedBlock = state;
  }

  public Level getLevel() {
    return level;
  }

  public BlockPos getPos() {
    return pos;
  }

  public BlockState getReplacedBlock() {
    return replacedBlock;
  }
}
