// Stand-in for Minecraft's net.minecraft.world.item.BlockItem: only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
  private final Block block;

  public BlockItem(Block block, Item.Properties properties) {
    super(properties);
    this.block = block;
  }

  public Block m_40614_() {
    return block;
  }

  // useOn: places the block at the clicked cell (when replaceable) or the cell beside the clicked face, in the state
  // the block chooses for the placement; the server fires Forge's EntityPlaceEvent and uses up one item.
  @Override
  public InteractionResult m_6225_(UseOnContext context) {
    BlockPlaceContext ctx = new BlockPlaceContext(context);
    if (!ctx.m_7058_()) return InteractionResult.FAIL;
    // Unlike Minecraft, nothing here checks that the state can survive or that entities block the
    // cell, and there is no setPlacedBy or place sound.
    BlockState state = block.m_5573_(ctx);
    if (state == null) return InteractionResult.FAIL;
    Level level = ctx.m_43725_();
    BlockPos pos = ctx.m_8083_();
    BlockState old = level.m_8055_(pos);
    if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
    Player player = ctx.m_43723_();
    // updateCustomBlockEntityTag: the stack's BlockEntityTag is merged into the new block entity.
    net.minecraft.nbt.CompoundTag data = ctx.m_43722_().m_41737_("BlockEntityTag");
    net.minecraft.world.level.block.entity.BlockEntity be = level.m_7702_(pos);
    if (data != null && be != null && !level.f_46443_) {
      be.m_142466_(be.m_187482_().m_128391_(data));
      be.m_6596_();
    }
    if (!level.f_46443_) {
      if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(new BlockSnapshot(level.m_46472_(), level, pos, old)))) {
        level.m_7731_(pos, old, 11);
        return InteractionResult.FAIL;
      }
    }
    if (player == null || !player.m_7500_()) ctx.m_43722_().m_41774_(1);
    return InteractionResult.m_19078_(level.f_46443_);
  }
}
