// Stand-in for Minecraft's net.minecraft.util.Mth: only what the mod uses.
package net.minecraft.util;

public class Mth {
  public static final float f_13994_ = (float) Math.PI;
  public static final float f_144830_ = (float) (Math.PI / 2);
  public static final float f_13996_ = (float) (Math.PI / 180.0);
  public static final float f_144832_ = (float) (180.0 / Math.PI);

  public static float m_14031_(float value) {
    return (float) Math.sin(value);
  }

  public static float m_14089_(float value) {
    return (float) Math.cos(value);
  }

  public static float m_14116_(float value) {
    return (float) Math.sqrt(value);
  }

  public static int m_14143_(float value) {
    int i = (int) value;
    return value < (float) i ? i - 1 : i;
  }

  public static int m_14107_(double value) {
    int i = (int) value;
    return value < (double) i ? i - 1 : i;
  }

  public static long m_14134_(double value) {
    long i = (long) value;
    return value < (double) i ? i - 1L : i;
  }

  public static int m_14045_(int value, int min, int max) {
    return Math.min(Math.max(value, min), max);
  }

  public static float m_14036_(float value, float min, float max) {
    return value < min ? min : Math.min(value, max);
  }

  public static double m_14008_(double value, double min, double max) {
    return value < min ? min : Math.min(value, max);
  }

  public static float m_14179_(float delta, float start, float end) {
    return start + delta * (end - start);
  }

  public static double m_14139_(double delta, double start, double end) {
    return start + delta * (end - start);
  }

  public static double m_14136_(double y, double x) {
    return Math.atan2(y, x);
  }

  public static float m_14091_(float numerator, float denominator) {
    return (numerator % denominator + denominator) % denominator;
  }

  public static float m_14177_(float degrees) {
    float f = degrees % 360.0F;
    if (f >= 180.0F) f -= 360.0F;
    if (f < -180.0F) f += 360.0F;
    return f;
  }

  public static double m_14175_(double degrees) {
    double d = degrees % 360.0D;
    if (d >= 180.0D) d -= 360.0D;
    if (d < -180.0D) d += 360.0D;
    return d;
  }
}
