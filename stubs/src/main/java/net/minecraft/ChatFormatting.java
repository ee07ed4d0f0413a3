// Stand-in for Minecraft's net.minecraft.ChatFormatting: only what the mod uses.
package net.minecraft;

public enum ChatFormatting {
  DARK_RED("DARK_RED", '4', 0xAA0000),
  GRAY("GRAY", '7', 0xAAAAAA),
  GOLD("GOLD", '6', 0xFFAA00),
  AQUA("AQUA", 'b', 0x55FFFF),
  RED("RED", 'c', 0xFF5555),
  ITALIC("ITALIC", 'o', true);

  private final String name;
  private final char code;
  private final boolean isFormat;
  private final Integer color;

  ChatFormatting(String name, char code, int color) {
    this.name = name;
    this.code = code;
    this.isFormat = false;
    this.color = color;
  }

  ChatFormatting(String name, char code, boolean isFormat) {
    this.name = name;
    this.code = code;
    this.isFormat = isFormat;
    this.color = null;
  }

  public Integer m_126665_() {
    return color;
  }

  @Override
  public String toString() {
    return "\u00a7" + code;
  }
}
