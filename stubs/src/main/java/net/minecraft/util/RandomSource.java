// Stand-in for Minecraft's net.minecraft.util.RandomSource: a random number source.
package net.minecraft.util;

public interface RandomSource {
  static RandomSource m_216335_(long seed) {
    return new JavaRandomSource(seed);
  }

  void m_188584_(long seed);

  int m_188503_(int bound);

  boolean m_188499_();

  float m_188501_();

  double m_188500_();

  double m_188583_();
}
