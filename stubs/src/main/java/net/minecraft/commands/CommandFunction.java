// Stand-in for Minecraft's net.minecraft.commands.CommandFunction: a named list of command lines.
package net.minecraft.commands;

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

  public Entry[] m_77985_() {
    return entries;
  }
}
