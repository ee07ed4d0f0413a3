// Stand-in for Minecraft's net.minecraft.server.ServerFunctionManager: runs function files.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;

public class ServerFunctionManager {
  private final MinecraftServer server;

  public ServerFunctionManager(MinecraftServer server) {
    this.server = server;
  }

  public CommandDispatcher<CommandSourceStack> m_136127_() {
    return server.m_129892_().m_82094_();
  }

  /** Runs each command of the function in order; failing commands are skipped. Returns the count run. */
  public int m_136112_(CommandFunction function, CommandSourceStack source) {
    int count = 0;
    for (CommandFunction.Entry entry : function.m_77985_()) {
      try {
        m_136127_().execute(entry.command(), source);
        count++;
      } catch (CommandSyntaxException | RuntimeException e) {
        // vanilla skips a failing line and carries on with the rest of the function
      }
    }
    return count;
  }
}
