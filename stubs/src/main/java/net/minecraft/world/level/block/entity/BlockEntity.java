// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity: only what the mod uses.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
  private final BlockEntityType<?> type;
  @Nullable protected Level f_58857_;
  protected final BlockPos f_58858_;
  protected boolean f_58859_;
  private BlockState blockState;

  public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
    this.type = type;
    this.f_58858_ = pos.m_7949_();
    this.blockState = state;
  }

  @Nullable
  public Level m_58904_() { return f_58857_; }

  public void m_142339_(Level level) { this.f_58857_ = level; }

  public void m_142466_(CompoundTag tag) {
  }

  protected void m_183515_(CompoundTag tag) {
  }

  public final CompoundTag m_187482_() {
    CompoundTag tag = new CompoundTag();
    this.m_183515_(tag);
    return tag;
  }

  public final CompoundTag m_187480_() {
    CompoundTag tag = m_187482_();
    // Only the position is added here, while the game also writes the block entity's type id.
    tag.m_128405_("x", f_58858_.m_123341_());
    tag.m_128405_("y", f_58858_.m_123342_());
    tag.m_128405_("z", f_58858_.m_123343_());
    return tag;
  }

  public CompoundTag m_5995_() { return new CompoundTag(); }

  @Nullable
  public Packet<ClientGamePacketListener> m_58483_() { return null; }

  public void m_6596_() {
    if (f_58857_ != null) {
      // The host marks the chunk unsaved and updates comparators; here only the stored state is refreshed.
      this.blockState = f_58857_.m_8055_(f_58858_);
    }
  }

  public void m_7651_() { this.f_58859_ = true; }

  public BlockPos m_58899_() { return f_58858_; }

  public BlockEntityType<?> m_58903_() { return type; }

  // Forge IForgeBlockEntity.onLoad
  public void onLoad() {
  }
}
