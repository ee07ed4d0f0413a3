// RandomSource backed by java.util.Random (stands in for the host's legacy random source).
package net.minecraft.util;

import java.util.Random;

final class JavaRandomSource implements RandomSource {
  private final Random random;

  JavaRandomSource(long seed) {
    this.random = new Random(seed);
  }

  @Override
  public void m_188584_(long seed) {
    random.setSeed(seed);
  }

  @Override
  public int m_188503_(int bound) {
    if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
    return random.nextInt(bound);
  }

  @Override
  public boolean m_188499_() {
    return random.nextBoolean();
  }

  @Override
  public float m_188501_() {
    return random.nextFloat();
  }

  @Override
  public double m_188500_() {
    return random.nextDouble();
  }

  @Override
  public double m_188583_() {
    return random.nextGaussian();
  }
}
