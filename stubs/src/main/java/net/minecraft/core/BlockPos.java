// Stand-in for Minecraft's net.minecraft.core.BlockPos: only what the mod uses.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public class BlockPos extends Vec3i {
  public BlockPos(int x, int y, int z) { super(x, y, z); }

  public static BlockPos m_274446_(Position p) {
    return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_());
  }

  public static BlockPos m_274561_(double x, double y, double z) {
    return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
  }

  // packed layout: 26 bits x, 26 bits z, 12 bits y
  public static long m_121882_(int x, int y, int z) {
    return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
  }

  public static BlockPos m_122022_(long packed) {
    int x = (int) (packed >> 38);
    int y = (int) (packed << 52 >> 52);
    int z = (int) (packed << 26 >> 38);
    return new BlockPos(x, y, z);
  }

  public long m_121878_() { return m_121882_(x, y, z); }

  public BlockPos m_7918_(int dx, int dy, int dz) {
    return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
  }

  public BlockPos m_7494_() { return m_6630_(1); }
  public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
  public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
  public BlockPos m_122012_() { return m_7918_(0, 0, -1); }
  public BlockPos m_122019_() { return m_7918_(0, 0, 1); }
  public BlockPos m_122024_() { return m_7918_(-1, 0, 0); }
  public BlockPos m_122029_() { return m_7918_(1, 0, 0); }

  public BlockPos m_121945_(Direction d) { return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_()); }

  public BlockPos m_7949_() { return this; }

  public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
    return m_121976_(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z),
        Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
  }

  /**
   * Builds a full list of new immutable positions, varying x fastest, then z, then y; Minecraft
   * iterates lazily over one reused mutable position and varies x fastest, then y, then z.
   */
  public static Iterable<BlockPos> m_121976_(int x0, int y0, int z0, int x1, int y1, int z1) {
    List<BlockPos> out = new ArrayList<>();
    for (int yy = y0; yy <= y1; yy++)
      for (int zz = z0; zz <= z1; zz++)
        for (int xx = x0; xx <= x1; xx++)
          out.add(new BlockPos(xx, yy, zz));
    return out;
  }

  public static class MutableBlockPos extends BlockPos {
    public MutableBlockPos() { super(0, 0, 0); }

    public MutableBlockPos m_122178_(int x, int y, int z) {
      this.x = x;
      this.y = y;
      this.z = z;
      return this;
    }

    @Override
    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

    @Override
    public BlockPos m_7949_() { return new BlockPos(x, y, z); }
  }
}
