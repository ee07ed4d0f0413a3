// Stand-in for Minecraft's net.minecraft.world.level.block.AbstractFurnaceBlock: only what the mod uses.
package net.minecraft.world.level.block;

public abstract class AbstractFurnaceBlock extends Block {
  protected AbstractFurnaceBlock(Properties properties) {
    super(properties);
  }
}
