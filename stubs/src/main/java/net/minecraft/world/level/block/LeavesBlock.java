// Stand-in for Minecraft's net.minecraft.world.level.block.LeavesBlock: only what the mod uses.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
  public LeavesBlock(Properties properties) {
    super(properties);
  }
}
