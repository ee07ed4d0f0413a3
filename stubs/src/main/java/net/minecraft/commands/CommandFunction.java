// Stand-in for Minecraft's net.minecraft.commands.CommandFunction: a named list of command lines.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class CommandFunction {
  /** One step of a function; here each step is a command line. */
  public interface Entry {
    String command();
  }

  private final ResourceLocation id;
  private final Entry[] entries;

  public CommandFunction(ResourceLocation id, Entry[] entries) {
    this.id = id;
    this.entries = entries;
  }

  public ResourceLocation m_77981_() {
    return id;
  }

  public Entry[] m_77985_() {
    return entries;
  }

  /** Builds a function from source lines, skipping blanks and "#" comments. */
  public static CommandFunction m_77984_(ResourceLocation id, CommandDispatcher<CommandSourceStack> dispatcher,
      CommandSourceStack source, List<String> lines) {
    List<Entry> list = new ArrayList<>();
    for (String raw : lines) {
      String line = raw.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      String command = line.startsWith("/") ? line.substring(1) : line;
      list.add(() -> command);
    }
    return new CommandFunction(id, list.toArray(new Entry[0]));
  }
}
