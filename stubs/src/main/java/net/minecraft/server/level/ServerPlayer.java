// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: only what the mod uses.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
  public final MinecraftServer f_8924_;
  public ServerGamePacketListenerImpl f_8906_;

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

  // The server player's drop also puts the item entity into the level, or among the captured drops while Forge captures them.
  @Override
  public net.minecraft.world.entity.item.ItemEntity m_36176_(net.minecraft.world.item.ItemStack stack, boolean includeThrowerName) {
    net.minecraft.world.entity.item.ItemEntity item = super.m_36176_(stack, includeThrowerName);
    if (item == null) return null;
    java.util.Collection<net.minecraft.world.entity.item.ItemEntity> captured = captureDrops();
    if (captured != null) captured.add(item);
    else m_9236_().m_7967_(item);
    return item;
  }

  @Override
  protected int m_8088_() { return f_8924_ == null ? 0 : f_8924_.m_6846_().getOpLevel(m_20148_()); }

  @Override
  public void m_213846_(net.minecraft.network.chat.Component message) { m_240418_(message, false); }

  public void m_240418_(net.minecraft.network.chat.Component message, boolean overlay) {
    if (f_8906_ != null) f_8906_.sendChat(message, overlay);
  }

  @Override
  public void m_5661_(net.minecraft.network.chat.Component message, boolean actionBar) { m_240418_(message, actionBar); }

  /**
   * This stub always gives false, whereas vanilla reports a spectator game mode.
   */
  @Override
  public boolean m_5833_() { return false; }

  /**
   * Vanilla checks the game mode here, while this stub reads an abilities flag.
   */
  @Override
  public boolean m_7500_() { return m_150110_().f_35937_; }
}
