// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: literal or translatable
// text with a style and appended siblings. Translations are not loaded, so a translatable
// component shows its key (with %s filled from the arguments), as vanilla does for a missing key.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
  private final String literal;
  private final String key;
  private final Object[] args;
  private final List<Component> siblings = new ArrayList<>();
  private Style style = Style.f_131099_;

  private MutableComponent(String literal, String key, Object[] args) {
    this.literal = literal;
    this.key = key;
    this.args = args;
  }

  static MutableComponent literal(String text) {
    return new MutableComponent(text, null, null);
  }

  static MutableComponent translatable(String key, Object[] args) {
    return new MutableComponent(null, key, args);
  }

  public MutableComponent m_6270_(Style style) {
    this.style = style;
    return this;
  }

  public MutableComponent m_7220_(Component sibling) {
    siblings.add(sibling);
    return this;
  }

  public MutableComponent m_130938_(UnaryOperator<Style> op) {
    return m_6270_(op.apply(style));
  }

  public MutableComponent m_130940_(ChatFormatting format) {
    return m_6270_(style.m_131157_(format));
  }

  private String ownText() {
    if (key == null) return literal;
    StringBuilder sb = new StringBuilder();
    int next = 0;
    int i = 0;
    while (i < key.length()) {
      char c = key.charAt(i);
      if (c == '%' && i + 1 < key.length()) {
        char d = key.charAt(i + 1);
        if (d == '%') {
          sb.append('%');
          i += 2;
          continue;
        }
        if (d == 's') {
          sb.append(arg(next++));
          i += 2;
          continue;
        }
        int j = i + 1;
        while (j < key.length() && Character.isDigit(key.charAt(j))) j++;
        if (j > i + 1 && j + 1 < key.length() && key.charAt(j) == '$' && key.charAt(j + 1) == 's') {
          sb.append(arg(Integer.parseInt(key.substring(i + 1, j)) - 1));
          i = j + 2;
          continue;
        }
      }
      sb.append(c);
      i++;
    }
    return sb.toString();
  }

  private String arg(int index) {
    // An index past the arguments gives an empty string in this stub, while vanilla shows the
    // whole key unformatted.
    if (args == null || index < 0 || index >= args.length) return "";
    Object a = args[index];
    if (a instanceof Component c) return c.getString();
    return String.valueOf(a);
  }

  @Override
  public String getString() {
    StringBuilder sb = new StringBuilder(ownText());
    for (Component c : siblings) sb.append(c.getString());
    return sb.toString();
  }

  // For the stand-in host (data run JSON): the translation key, or null for literal text.
  public String standinKey() {
    return key;
  }

  @Override
  public String toString() {
    // Gives the plain text here, whereas vanilla's toString describes the contents, style and
    // siblings.
    return getString();
  }
}
