// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: only what the mod uses.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
  private final byte data;

  ByteTag(byte data) {
    this.data = data;
  }

  public static ByteTag m_128266_(byte data) {
    return new ByteTag(data);
  }

  @Override
  public byte m_7060_() {
    return 1;
  }

  @Override
  public ByteTag m_6426_() {
    return this;
  }

  @Override
  public long m_7046_() {
    return (long) data;
  }

  @Override
  public int m_7047_() {
    return (int) data;
  }

  @Override
  public byte m_7063_() {
    return (byte) data;
  }

  @Override
  public double m_7061_() {
    return data;
  }

  @Override
  public float m_7057_() {
    return (float) data;
  }

  @Override
  public Number m_8103_() {
    return data;
  }
}
