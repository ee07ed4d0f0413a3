// Stand-in for Forge's net.minecraftforge.server.ServerLifecycleHooks: tracks the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
  private static volatile MinecraftServer currentServer;

  public static MinecraftServer getCurrentServer() {
    return currentServer;
  }

  /**
   * Only records the server; Forge's version also posts ServerAboutToStartEvent.
   */
  public static void handleServerAboutToStart(MinecraftServer server) {
    currentServer = server;
  }
}
