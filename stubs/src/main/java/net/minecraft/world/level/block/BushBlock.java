// Stand-in for Minecraft's net.minecraft.world.level.block.BushBlock: only what the mod uses.
package net.minecraft.world.level.block;

public class BushBlock extends Block {
  public BushBlock(Properties properties) {
    super(properties);
  }
}
