// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos: only what the mod uses.
package net.minecraft.world.level;

public class ChunkPos {
  public final int f_45578_;
  public final int f_45579_;

  public ChunkPos(int x, int z) {
    this.f_45578_ = x;
    this.f_45579_ = z;
  }

  public static long m_45589_(int x, int z) {
    return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
  }

  public long m_45588_() { return m_45589_(f_45578_, f_45579_); }

  @Override
  public boolean equals(Object o) {
    return this == o || o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
  }

  /**
   * Hashes the packed long, unlike Minecraft's own mix of x and z.
   */
  @Override
  public int hashCode() { return Long.hashCode(m_45588_()); }

  @Override
  public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
