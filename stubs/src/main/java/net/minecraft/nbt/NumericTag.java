// Stand-in for Minecraft's net.minecraft.nbt.NumericTag: base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
  public abstract long m_7046_();

  public abstract int m_7047_();

  public abstract byte m_7063_();

  public abstract double m_7061_();

  public abstract float m_7057_();

  public abstract Number m_8103_();

  @Override
  public String toString() {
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
