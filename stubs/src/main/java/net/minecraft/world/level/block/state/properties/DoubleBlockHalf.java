// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DoubleBlockHalf: only what the mod uses.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
  UPPER, LOWER
}
