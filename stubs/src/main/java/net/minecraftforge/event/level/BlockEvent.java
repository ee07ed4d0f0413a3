// Stand-in for Forge's net.minecraftforge.event.level.BlockEvent: an event about a block in a level.
// The level is typed Level here (Forge uses LevelAccessor, which the stand-in Minecraft does not have).
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
  private final Level level;
  private final BlockPos pos;
  private final BlockState state;

  public BlockEvent(Level level, BlockPos pos, BlockState state) {
    this.level = level;
    this.pos = pos;
    this.state = state;
  }

  public Level getLevel() {
    return level;
  }

  public BlockPos getPos() {
    return pos;
  }

  public BlockState getState() {
    return state;
  }

  @Cancelable
  public static class BreakEvent extends BlockEvent {
    /**
     * Forge's BreakEvent also takes the breaking player and carries experience to drop; this stub
     * has neither.
     */
    public BreakEvent(Level level, BlockPos pos, BlockState state) {
      super(level, pos, state);
    }
  }

  @Cancelable
  public static class EntityPlaceEvent extends BlockEvent {
    private final BlockSnapshot blockSnapshot;

    public EntityPlaceEvent(BlockSnapshot blockSnapshot) {
      super(blockSnapshot.getLevel(), blockSnapshot.getPos(), blockSnapshot.getReplacedBlock());
      this.blockSnapshot = blockSnapshot;
    }

    public BlockSnapshot getBlockSnapshot() {
      return blockSnapshot;
    }
  }
}
