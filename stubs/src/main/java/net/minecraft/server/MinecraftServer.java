// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: holds the levels, players,
// scoreboard, commands and the tick counter.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
  /** Loaded levels by dimension key, in load order (the overworld first). */
  protected final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
  private final PlayerList playerList = new PlayerList(this);
  private final ServerScoreboard scoreboard = new ServerScoreboard(this);
  private final Commands commands = new Commands();
  private final ServerFunctionManager functionManager = new ServerFunctionManager(this);
  private int tickCount;

  public MinecraftServer() {
  }

  /** Adds a loaded level under its own dimension key. */
  public void addLevel(ServerLevel level) {
    levels.put(level.m_46472_(), level);
  }

  public ServerLevel m_129783_() {
    for (Map.Entry<ResourceKey<Level>, ServerLevel> e : levels.entrySet()) {
      if (e.getKey().m_135782_().toString().equals("minecraft:overworld")) return e.getValue();
    }
    // Falls back to the first loaded level when no overworld is loaded, where vanilla's lookup
    // gives null.
    return levels.isEmpty() ? null : levels.values().iterator().next();
  }

  public Iterable<ServerLevel> m_129785_() {
    return levels.values();
  }

  public ServerLevel m_129880_(ResourceKey<Level> dimension) {
    return levels.get(dimension);
  }

  public PlayerList m_6846_() {
    return playerList;
  }

  public ServerScoreboard m_129896_() {
    return scoreboard;
  }

  public Commands m_129892_() {
    return commands;
  }

  public ServerFunctionManager m_129890_() {
    return functionManager;
  }

  public int m_129921_() {
    return tickCount;
  }

  public void m_5705_(BooleanSupplier hasTimeLeft) {
    // Only counts the tick; vanilla also ticks levels, functions and connections and autosaves.
    tickCount++;
  }
}
