// Stand-in for Minecraft's net.minecraft.world.level.block.VineBlock: only what the mod uses.
package net.minecraft.world.level.block;

public class VineBlock extends Block {
  public VineBlock(Properties properties) {
    super(properties);
  }
}
