// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the players online.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
  private final MinecraftServer server;
  private final List<ServerPlayer> players = new ArrayList<>();

  public PlayerList(MinecraftServer server) {
    this.server = server;
  }

  /** The live list of online players. */
  public List<ServerPlayer> m_11314_() {
    return players;
  }

  public ServerPlayer m_11259_(UUID id) {
    for (ServerPlayer p : players) {
      if (id.equals(p.m_20148_())) return p;
    }
    return null;
  }

  // Stand-in host hook: operator permission levels by player UUID (the host keeps ops.json).
  private final java.util.Map<UUID, Integer> opLevels = new java.util.HashMap<>();

  public void setOpLevel(UUID id, int level) {
    opLevels.put(id, level);
  }

  public int getOpLevel(UUID id) {
    return opLevels.getOrDefault(id, 0);
  }

  /**
   * Only takes the player off the list and posts the logout event, while the game also saves the
   * player and removes them from their level.
   */
  public void m_11286_(ServerPlayer player) {
    if (players.remove(player)) {
      net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player));
    }
  }

  public void m_240416_(Component message, boolean overlay) {
    for (ServerPlayer p : players) p.m_5661_(message, overlay);
  }
}
