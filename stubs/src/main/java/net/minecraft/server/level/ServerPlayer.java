// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: only what the mod uses.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
  public final MinecraftServer f_8924_;

  // The host's constructor also takes a com.mojang.authlib.GameProfile, which is not available here.
  public ServerPlayer(MinecraftServer server, ServerLevel level) {
    super(level, new BlockPos(0, 0, 0), 0.0F);
    this.f_8924_ = server;
  }

  public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

  public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
    if (level != m_9236_()) m_284535_(level);
    m_7678_(x, y, z, yRot, xRot);
  }

  @Override
  public boolean m_5833_() { return false; }

  @Override
  public boolean m_7500_() { return false; }
}
