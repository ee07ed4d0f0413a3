// Stand-in for Minecraft's net.minecraft.commands.arguments.ResourceLocationArgument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
  public static final SimpleCommandExceptionType f_106976_ =
      new SimpleCommandExceptionType(new LiteralMessage("Invalid ID"));

  public static ResourceLocationArgument m_106984_() {
    return new ResourceLocationArgument();
  }

  public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String name) {
    return context.getArgument(name, ResourceLocation.class);
  }

  private static boolean allowed(char c) {
    return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
  }

  @Override
  public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
    int start = reader.getCursor();
    while (reader.canRead() && allowed(reader.peek())) reader.skip();
    ResourceLocation id = ResourceLocation.m_135820_(reader.getString().substring(start, reader.getCursor()));
    if (id == null || reader.getCursor() == start) {
      reader.setCursor(start);
      throw f_106976_.createWithContext(reader);
    }
    return id;
  }
}
