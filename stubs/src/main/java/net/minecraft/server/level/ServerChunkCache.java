// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: only what the mod uses.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
  private final ServerLevel level;

  public ServerChunkCache(ServerLevel level) {
    this.level = level;
  }

  // Would send the packet to every player tracking the entity; no network exists here.
  public void m_8445_(Entity entity, Packet<?> packet) {
  }
}
