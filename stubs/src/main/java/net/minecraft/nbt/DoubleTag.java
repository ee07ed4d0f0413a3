// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag: only what the mod uses.
package net.minecraft.nbt;

/**
 * Prints 1.5 where the game prints 1.5d.
 */
public class DoubleTag extends NumericTag {
  private final double data;

  DoubleTag(double data) {
    this.data = data;
  }

  public static DoubleTag m_128500_(double data) {
    return new DoubleTag(data);
  }

  @Override
  public byte m_7060_() {
    return 6;
  }

  @Override
  public DoubleTag m_6426_() {
    return this;
  }

  @Override
  public long m_7046_() {
    return (long) Math.floor(data);
  }

  @Override
  public int m_7047_() {
    return (int) Math.floor(data);
  }

  @Override
  public byte m_7063_() {
    return (byte) ((int) Math.floor(data) & 0xFF);
  }

  @Override
  public Number m_8103_() {
    return data;
  }
}
