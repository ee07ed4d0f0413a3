// Stand-in for Minecraft's net.minecraft.nbt.IntTag: only what the mod uses.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
  private final int data;

  IntTag(int data) {
    this.data = data;
  }

  public static IntTag m_128679_(int data) {
    return new IntTag(data);
  }

  @Override
  public byte m_7060_() {
    return 3;
  }

  @Override
  public IntTag m_6426_() {
    return this;
  }

  @Override
  public Number m_8103_() {
    return data;
  }
}
