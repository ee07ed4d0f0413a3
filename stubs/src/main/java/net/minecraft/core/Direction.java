// Stand-in for Minecraft's net.minecraft.core.Direction: only what the mod uses.
package net.minecraft.core;

public enum Direction {
  DOWN(0, -1, 0),
  UP(0, 1, 0),
  NORTH(0, 0, -1),
  SOUTH(0, 0, 1),
  WEST(-1, 0, 0),
  EAST(1, 0, 0);

  private final int stepX;
  private final int stepY;
  private final int stepZ;

  Direction(int stepX, int stepY, int stepZ) {
    this.stepX = stepX;
    this.stepY = stepY;
    this.stepZ = stepZ;
  }

  public int m_122429_() { return stepX; }
  public int m_122430_() { return stepY; }
  public int m_122431_() { return stepZ; }

  public Direction m_122424_() {
    switch (this) {
      case DOWN: return UP;
      case UP: return DOWN;
      case NORTH: return SOUTH;
      case SOUTH: return NORTH;
      case WEST: return EAST;
      default: return WEST;
    }
  }

  public Direction m_122427_() {
    switch (this) {
      case NORTH: return EAST;
      case EAST: return SOUTH;
      case SOUTH: return WEST;
      case WEST: return NORTH;
      default: throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
    }
  }

  public Direction m_122428_() {
    switch (this) {
      case NORTH: return WEST;
      case WEST: return SOUTH;
      case SOUTH: return EAST;
      case EAST: return NORTH;
      default: throw new IllegalStateException("Unable to get CCW facing of " + this);
    }
  }

  public static Direction m_122366_(double x, double y, double z) {
    Direction best = NORTH;
    // A zero vector gives DOWN here, the first value whose dot product beats negative infinity;
    // Minecraft starts from Float.MIN_VALUE and returns NORTH for it.
    double bestDot = Double.NEGATIVE_INFINITY;
    for (Direction d : values()) {
      double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
      if (dot > bestDot) {
        bestDot = dot;
        best = d;
      }
    }
    return best;
  }
}
