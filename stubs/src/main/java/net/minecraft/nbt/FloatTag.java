// Stand-in for Minecraft's net.minecraft.nbt.FloatTag: only what the mod uses.
package net.minecraft.nbt;

/**
 * Prints 1.5 where the game prints 1.5f.
 */
public class FloatTag extends NumericTag {
  private final float data;

  FloatTag(float data) {
    this.data = data;
  }

  public static FloatTag m_128566_(float data) {
    return new FloatTag(data);
  }

  @Override
  public byte m_7060_() {
    return 5;
  }

  @Override
  public FloatTag m_6426_() {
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
