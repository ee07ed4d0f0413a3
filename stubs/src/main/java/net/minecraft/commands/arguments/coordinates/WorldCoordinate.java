// Stand-in for Minecraft's WorldCoordinate: one axis value, absolute or "~" relative.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class WorldCoordinate {
  /**
   * Fixed English text; Minecraft's messages are translatable.
   */
  public static final SimpleCommandExceptionType f_120863_ =
      new SimpleCommandExceptionType(new LiteralMessage("Expected a double"));
  public static final SimpleCommandExceptionType f_120864_ =
      new SimpleCommandExceptionType(new LiteralMessage("Expected an integer"));

  private final boolean relative;
  private final double value;

  public WorldCoordinate(boolean relative, double value) {
    this.relative = relative;
    this.value = value;
  }

  public double m_120867_(double base) {
    return relative ? value + base : value;
  }

  public static WorldCoordinate m_120871_(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
    if (reader.canRead() && reader.peek() == '^') {
      throw Vec3Argument.f_120836_.createWithContext(reader);
    }
    if (!reader.canRead()) throw f_120863_.createWithContext(reader);
    boolean relative = isRelative(reader);
    int start = reader.getCursor();
    double v = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0D;
    String text = reader.getString().substring(start, reader.getCursor());
    if (relative && text.isEmpty()) return new WorldCoordinate(true, 0.0D);
    if (!text.contains(".") && !relative && centerCorrect) v += 0.5D;
    return new WorldCoordinate(relative, v);
  }

  public static WorldCoordinate m_120869_(StringReader reader) throws CommandSyntaxException {
    if (reader.canRead() && reader.peek() == '^') {
      throw Vec3Argument.f_120836_.createWithContext(reader);
    }
    if (!reader.canRead()) throw f_120864_.createWithContext(reader);
    boolean relative = isRelative(reader);
    double v;
    if (reader.canRead() && reader.peek() != ' ') {
      v = relative ? reader.readDouble() : reader.readInt();
    } else {
      v = 0.0D;
    }
    return new WorldCoordinate(relative, v);
  }

  private static boolean isRelative(StringReader reader) {
    if (reader.peek() == '~') {
      reader.skip();
      return true;
    }
    return false;
  }
}
