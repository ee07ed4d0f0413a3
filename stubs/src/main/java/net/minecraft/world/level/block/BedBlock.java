// Stand-in for Minecraft's net.minecraft.world.level.block.BedBlock: only what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BedBlock extends HorizontalDirectionalBlock {
  public static final EnumProperty<BedPart> f_49440_ = EnumProperty.m_61587_("part", BedPart.class);

  public BedBlock(Properties properties) {
    super(properties);
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    // Facing and part only; Minecraft's bed also has an occupied property.
    builder.m_61104_(f_54117_, f_49440_);
  }
}
