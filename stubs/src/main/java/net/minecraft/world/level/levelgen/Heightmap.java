// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap: only what the mod uses.
package net.minecraft.world.level.levelgen;

public class Heightmap {
  public enum Types {
    WORLD_SURFACE
  }
}
