// Stand-in for Minecraft's net.minecraft.world.phys.Vec3: only what the mod uses.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;

public class Vec3 implements Position {
  public static final Vec3 f_82478_ = new Vec3(0.0D, 0.0D, 0.0D);

  public final double f_82479_;
  public final double f_82480_;
  public final double f_82481_;

  public Vec3(double x, double y, double z) {
    this.f_82479_ = x;
    this.f_82480_ = y;
    this.f_82481_ = z;
  }

  public static Vec3 m_82512_(Vec3i p) {
    return new Vec3(p.m_123341_() + 0.5D, p.m_123342_() + 0.5D, p.m_123343_() + 0.5D);
  }

  public static Vec3 m_82539_(Vec3i p) {
    return new Vec3(p.m_123341_() + 0.5D, p.m_123342_(), p.m_123343_() + 0.5D);
  }

  // Direction vector from pitch (xRot) and yaw (yRot), both in degrees.
  public static Vec3 m_82498_(float xRot, float yRot) {
    // Uses exact double trigonometry here, while Minecraft uses float math and its sine lookup
    // table, so results differ slightly.
    double pitch = Math.toRadians(xRot);
    double yaw = Math.toRadians(-yRot) - Math.PI;
    double cosPitch = -Math.cos(-pitch);
    return new Vec3(Math.sin(yaw) * cosPitch, Math.sin(-pitch), Math.cos(yaw) * cosPitch);
  }

  public Vec3 m_82549_(Vec3 o) { return m_82520_(o.f_82479_, o.f_82480_, o.f_82481_); }
  public Vec3 m_82520_(double x, double y, double z) { return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z); }
  public Vec3 m_82546_(Vec3 o) { return m_82492_(o.f_82479_, o.f_82480_, o.f_82481_); }
  public Vec3 m_82492_(double x, double y, double z) { return m_82520_(-x, -y, -z); }
  public Vec3 m_82490_(double s) { return new Vec3(f_82479_ * s, f_82480_ * s, f_82481_ * s); }

  public Vec3 m_82541_() {
    double len = Math.sqrt(m_82556_());
    return len < 1.0E-4D ? f_82478_ : new Vec3(f_82479_ / len, f_82480_ / len, f_82481_ / len);
  }

  public double m_82526_(Vec3 o) { return f_82479_ * o.f_82479_ + f_82480_ * o.f_82480_ + f_82481_ * o.f_82481_; }
  public double m_82556_() { return m_82526_(this); }
  public double m_82553_() { return Math.sqrt(m_82556_()); }
  public double m_165925_() { return f_82479_ * f_82479_ + f_82481_ * f_82481_; }
  public double m_165924_() { return Math.sqrt(m_165925_()); }

  public double m_82557_(Vec3 o) {
    double dx = o.f_82479_ - f_82479_, dy = o.f_82480_ - f_82480_, dz = o.f_82481_ - f_82481_;
    return dx * dx + dy * dy + dz * dz;
  }

  public double m_82554_(Vec3 o) { return Math.sqrt(m_82557_(o)); }

  @Override public double m_7096_() { return f_82479_; }
  @Override public double m_7098_() { return f_82480_; }
  @Override public double m_7094_() { return f_82481_; }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Vec3 v)) return false;
    return Double.compare(v.f_82479_, f_82479_) == 0 && Double.compare(v.f_82480_, f_82480_) == 0
        && Double.compare(v.f_82481_, f_82481_) == 0;
  }

  @Override
  public int hashCode() { return Double.hashCode(f_82479_) * 961 + Double.hashCode(f_82480_) * 31 + Double.hashCode(f_82481_); }

  @Override
  public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }
}
