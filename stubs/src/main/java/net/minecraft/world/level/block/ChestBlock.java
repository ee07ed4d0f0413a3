// Stand-in for Minecraft's net.minecraft.world.level.block.ChestBlock: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChestBlock extends Block {
  public static final DirectionProperty f_51478_ = HorizontalDirectionalBlock.f_54117_;
  public static final EnumProperty<ChestType> f_51479_ = EnumProperty.m_61587_("type", ChestType.class);

  public ChestBlock(Properties properties) {
    super(properties);
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    // The game also adds a waterlogged property, so states here lack it.
    builder.m_61104_(f_51478_, f_51479_);
  }
}
