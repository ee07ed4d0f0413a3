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

  // putNonPlayerEntity: an entity the server sent, under the server's id (one already there with that id goes first).
  public void m_104627_(int id, net.minecraft.world.entity.Entity entity) {
    m_171642_(id, net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
    m_7967_(entity);
  }

  // removeEntity: the server removed the entity with this id; the client copy is removed and unloaded at once.
  public void m_171642_(int id, net.minecraft.world.entity.Entity.RemovalReason reason) {
    net.minecraft.world.entity.Entity e = m_6815_(id);
    if (e == null) return;
    e.m_142687_(reason);
    entities.remove(e);
  }

  // entitiesForRendering: the entities the client holds.
  public Iterable<net.minecraft.world.entity.Entity> m_104735_() { return new java.util.ArrayList<>(entities); }
}
