// Stand-in for Minecraft's net.minecraft.world.entity.item.FallingBlockEntity: only what the mod uses.
package net.minecraft.world.entity.item;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
  private BlockState blockState = Blocks.f_50016_.m_49966_();
  private int time;
  @Nullable public CompoundTag f_31944_;

  public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
    super(type, level);
  }

  private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
    this(EntityType.f_20450_, level);
    this.blockState = state;
    this.m_6034_(x, y, z);
    this.m_146867_();
  }

  public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
    FallingBlockEntity entity = new FallingBlockEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, state);
    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    level.m_7967_(entity);
    return entity;
  }

  public BlockState m_31980_() { return blockState; }

  @Override
  protected void m_8097_() {}

  @Override
  protected void m_7380_(CompoundTag tag) {
    tag.m_128405_("Time", time);
    if (f_31944_ != null) tag.m_128365_("TileEntityData", f_31944_);
  }

  @Override
  protected void m_7378_(CompoundTag tag) {
    time = tag.m_128451_("Time");
    if (tag.m_128425_("TileEntityData", 10)) f_31944_ = tag.m_128469_("TileEntityData");
  }
}
