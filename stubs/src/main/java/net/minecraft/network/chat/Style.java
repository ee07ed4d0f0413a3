// Stand-in for Minecraft's net.minecraft.network.chat.Style: an immutable set of text formats.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public final class Style {
  public static final Style f_131099_ = new Style(null, null, null, null, null, null, null);

  private final Integer color;
  private final Boolean bold;
  private final Boolean italic;
  private final Boolean underlined;
  private final Boolean strikethrough;
  private final Boolean obfuscated;
  private final ResourceLocation font;

  private Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
      Boolean obfuscated, ResourceLocation font) {
    this.color = color;
    this.bold = bold;
    this.italic = italic;
    this.underlined = underlined;
    this.strikethrough = strikethrough;
    this.obfuscated = obfuscated;
    this.font = font;
  }

  public Style m_131155_(Boolean value) {
    return new Style(color, bold, value, underlined, strikethrough, obfuscated, font);
  }

  public Style m_131150_(ResourceLocation value) {
    return new Style(color, bold, italic, underlined, strikethrough, obfuscated, value);
  }

  public Style m_131157_(ChatFormatting format) {
    Integer c = color;
    Boolean b = bold, i = italic, u = underlined, s = strikethrough, o = obfuscated;
    switch (format) {
      case ITALIC -> i = true;
      default -> {
        if (format.m_126665_() != null) c = format.m_126665_();
      }
    }
    return new Style(c, b, i, u, s, o, font);
  }

  @Override
  public String toString() {
    return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", font=" + font + "}";
  }
}
