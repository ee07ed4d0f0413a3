// Stand-in for Minecraft's net.minecraft.nbt.Tag: only what the mod uses.
package net.minecraft.nbt;

public interface Tag {
  int TAG_BYTE = 1;
  int TAG_INT = 3;
  int TAG_DOUBLE = 6;
  int TAG_ANY_NUMERIC = 99;

  byte m_7060_();

  Tag m_6426_();

  default String m_7916_() {
    return toString();
  }
}
