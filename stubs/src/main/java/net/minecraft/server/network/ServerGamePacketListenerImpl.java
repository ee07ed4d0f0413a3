// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's server-side connection.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
  public final ServerPlayer f_9743_;
  private final MinecraftServer server;
  private Component disconnectReason;

  public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
    this.server = server;
    this.f_9743_ = player;
  }

  // Stand-in host hook: a chat line (overlay: the action bar) sent to this player's client; the host overrides it.
  public void sendChat(Component message, boolean overlay) {
  }

  public void m_9942_(Component reason) {
    if (disconnectReason == null) {
      disconnectReason = reason;
      if (server != null) server.m_6846_().m_11286_(f_9743_);
    }
  }
}
