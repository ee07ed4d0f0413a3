// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityType: only what the mod uses.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike the game's type, this one offers no way to create an entity or to test a state against
 * its valid blocks.
 */
public class BlockEntityType<T extends BlockEntity> {
  private final BlockEntitySupplier<? extends T> factory;
  private final Set<Block> validBlocks;

  public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
    this.factory = factory;
    this.validBlocks = validBlocks;
  }

  @FunctionalInterface
  public interface BlockEntitySupplier<T extends BlockEntity> {
    T m_155267_(BlockPos pos, BlockState state);
  }

  public static final class Builder<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
      this.factory = factory;
      this.validBlocks = validBlocks;
    }

    public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
      return new Builder<>(factory, new HashSet<>(Arrays.asList(blocks)));
    }

    // The host's parameter is a DataFixerUpper Type<?>, which is not available here; callers pass null.
    public BlockEntityType<T> m_58966_(@Nullable Object dataType) {
      return new BlockEntityType<>(factory, validBlocks);
    }
  }
}
