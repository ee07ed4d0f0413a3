// Stand-in for Minecraft's net.minecraft.world.entity.item.FallingBlockEntity: only what the mod uses.
package net.minecraft.world.entity.item;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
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
    // This always leaves air, while Minecraft leaves the block's fluid, so a waterlogged block
    // leaves water.
    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    level.m_7967_(entity);
    return entity;
  }

  public BlockState m_31980_() { return blockState; }

  // Falls under gravity; on reaching a block it cannot fall into, it places its block there (with the carried
  // block-entity data merged into the new block entity) or, when the cell is taken, is discarded.
  @Override
  public void m_8119_() {
    super.m_8119_();
    time++;
    if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
    double nx = m_20185_(), ny = m_20186_() + m_20184_().f_82480_, nz = m_20189_();
    BlockPos into = BlockPos.m_274561_(nx, ny, nz);
    boolean landed = false;
    if (m_20184_().f_82480_ <= 0.0 && !FallingBlock.m_53241_(m_9236_().m_8055_(into))) {
      ny = into.m_123342_() + 1;
      landed = true;
      m_20256_(Vec3.f_82478_);
    }
    m_6034_(nx, ny, nz);
    m_20256_(m_20184_().m_82490_(0.98));
    Level level = m_9236_();
    if (level.f_46443_) return;
    if (landed) {
      BlockPos pos = m_20183_();
      m_146870_();
      BlockState here = level.m_8055_(pos);
      if ((here.m_60795_() || here.m_247087_()) && level.m_7731_(pos, blockState, 3)) {
        BlockEntity be = level.m_7702_(pos);
        if (f_31944_ != null && be != null) {
          CompoundTag tag = be.m_187482_();
          for (String key : f_31944_.m_128431_()) tag.m_128365_(key, f_31944_.m_128423_(key).m_6426_());
          be.m_142466_(tag);
          be.m_6596_();
        }
      }
    } else if (time > 600 || ny < level.m_141937_()) {
      // The entity is discarded with no item drop, while Minecraft drops the block as an item when
      // dropItem is set.
      m_146870_();
    }
  }

  @Override
  protected void m_8097_() {}

  @Override
  protected void m_7380_(CompoundTag tag) {
    // Only Time and TileEntityData are saved, so a reloaded entity carries air; Minecraft also
    // saves BlockState.
    tag.m_128405_("Time", time);
    if (f_31944_ != null) tag.m_128365_("TileEntityData", f_31944_);
  }

  @Override
  protected void m_7378_(CompoundTag tag) {
    time = tag.m_128451_("Time");
    if (tag.m_128425_("TileEntityData", 10)) f_31944_ = tag.m_128469_("TileEntityData");
  }
}
