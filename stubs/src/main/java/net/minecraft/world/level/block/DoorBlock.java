// Stand-in for Minecraft's net.minecraft.world.level.block.DoorBlock: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoorBlock extends Block {
  public static final EnumProperty<DoubleBlockHalf> f_52730_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);

  public DoorBlock(Properties properties) {
    super(properties);
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    // The game also defines open, hinge and powered properties, absent here.
    builder.m_61104_(HorizontalDirectionalBlock.f_54117_, f_52730_);
  }
}
