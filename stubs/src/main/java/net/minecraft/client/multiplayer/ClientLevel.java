// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: only what the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
  private net.minecraft.world.scores.Scoreboard scoreboard = new net.minecraft.world.scores.Scoreboard();

  // Stand-in host hook: the scoreboard the server keeps in step with this client (the integrated server's own).
  public void setScoreboard(net.minecraft.world.scores.Scoreboard scoreboard) { this.scoreboard = scoreboard; }

  @Override
  public net.minecraft.world.scores.Scoreboard m_6188_() { return scoreboard; }

  public ClientLevel(ResourceKey<Level> dimension) {
    super(dimension, true);
  }
}
