// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.BlockPosArgument: integer
// "x y z", each absolute or "~" relative to the source position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<Coordinates> {
  public static BlockPosArgument m_118239_() {
    return new BlockPosArgument();
  }

  public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
    // No loaded-chunk or world-height check here; Minecraft throws when the position is unloaded
    // or outside the world.
    return m_174395_(context, name);
  }

  public static BlockPos m_174395_(CommandContext<CommandSourceStack> context, String name) {
    return context.getArgument(name, Coordinates.class).m_119568_(context.getSource());
  }

  @Override
  public Coordinates parse(StringReader reader) throws CommandSyntaxException {
    return WorldCoordinates.m_120887_(reader);
  }
}
