// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BedPart: only what the mod uses.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
  HEAD, FOOT
}
