// Stand-in for Minecraft's net.minecraft.core.Vec3i: only what the mod uses.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
  protected int x;
  protected int y;
  protected int z;

  public Vec3i(int x, int y, int z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public int m_123341_() { return x; }
  public int m_123342_() { return y; }
  public int m_123343_() { return z; }

  public double m_123331_(Vec3i other) {
    double dx = x - other.x, dy = y - other.y, dz = z - other.z;
    return dx * dx + dy * dy + dz * dz;
  }

  public String m_123344_() { return x + ", " + y + ", " + z; }

  /**
   * Returns -1, 0 or 1, where the game returns the difference of the first unequal coordinates.
   */
  @Override
  public int compareTo(Vec3i o) {
    if (y != o.y) return Integer.compare(y, o.y);
    if (z != o.z) return Integer.compare(z, o.z);
    return Integer.compare(x, o.x);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Vec3i v)) return false;
    return x == v.x && y == v.y && z == v.z;
  }

  @Override
  public int hashCode() { return (y + z * 31) * 31 + x; }

  @Override
  public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
