// Stand-in for Minecraft's net.minecraft.nbt.StringTag: only what the mod uses.
package net.minecraft.nbt;

import java.util.Objects;

public class StringTag implements Tag {
  private final String data;

  private StringTag(String data) {
    this.data = Objects.requireNonNull(data, "Null string not allowed");
  }

  public static StringTag m_129297_(String data) {
    return new StringTag(data);
  }

  @Override
  public byte m_7060_() {
    return 8;
  }

  @Override
  public StringTag m_6426_() {
    return this;
  }

  @Override
  public String m_7916_() {
    return data;
  }

  @Override
  public String toString() {
    // Always double-quotes; the game single-quotes text whose first quote mark is ".
    return "\"" + data.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof StringTag s && s.data.equals(data);
  }

  @Override
  public int hashCode() {
    return data.hashCode();
  }
}
