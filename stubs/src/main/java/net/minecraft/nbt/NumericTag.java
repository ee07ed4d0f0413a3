// Stand-in for Minecraft's net.minecraft.nbt.NumericTag: base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
  // Conversions go through the held number: plain casts, as the integer kinds do; FloatTag and
  // DoubleTag floor their integer conversions instead.
  public long m_7046_() {
    return m_8103_().longValue();
  }

  public int m_7047_() {
    return m_8103_().intValue();
  }

  public byte m_7063_() {
    return m_8103_().byteValue();
  }

  public double m_7061_() {
    return m_8103_().doubleValue();
  }

  public float m_7057_() {
    return m_8103_().floatValue();
  }

  public abstract Number m_8103_();

  @Override
  public String toString() {
    // No type suffix; Minecraft's SNBT writes 1b, 3L, 1.5f, 1.5d.
    return String.valueOf(m_8103_());
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && ((NumericTag) o).m_8103_().equals(m_8103_());
  }

  @Override
  public int hashCode() {
    return m_8103_().hashCode();
  }
}
