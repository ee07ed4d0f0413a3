// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Vec3Argument: "x y z",
// each absolute or "~" relative to the source position (local "^" coordinates are not supported).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
  /**
   * Literal text; Minecraft's is translatable.
   */
  public static final SimpleCommandExceptionType f_120835_ =
      new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));
  public static final SimpleCommandExceptionType f_120836_ =
      new SimpleCommandExceptionType(new LiteralMessage("Cannot mix world & local coordinates (everything must either use ^ or not)"));

  private final boolean centerCorrect;

  public Vec3Argument(boolean centerCorrect) {
    this.centerCorrect = centerCorrect;
  }

  public static Vec3Argument m_120841_() {
    return new Vec3Argument(true);
  }

  public static Vec3Argument m_120847_(boolean centerCorrect) {
    return new Vec3Argument(centerCorrect);
  }

  public static Vec3 m_120844_(CommandContext<CommandSourceStack> context, String name) {
    return context.getArgument(name, Coordinates.class).m_6955_(context.getSource());
  }

  @Override
  public Coordinates parse(StringReader reader) throws CommandSyntaxException {
    // '^' throws f_120836_ here, where Minecraft parses local coordinates.
    return WorldCoordinates.m_120889_(reader, centerCorrect);
  }
}
