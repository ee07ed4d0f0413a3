// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.BlockPathTypes: only what the mod uses.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
  BLOCKED(-1.0F),
  OPEN(0.0F),
  WATER(8.0F),
  LAVA(-1.0F);

  private final float malus;

  BlockPathTypes(float malus) {
    this.malus = malus;
  }
}
