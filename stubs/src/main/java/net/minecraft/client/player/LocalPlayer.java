// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: only what the mod uses.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
  protected final Minecraft minecraft;

  public LocalPlayer(Minecraft minecraft, ClientLevel level) {
    super(level);
    this.minecraft = minecraft;
  }

  @Override
  public void m_5661_(net.minecraft.network.chat.Component message, boolean actionBar) {
    if (actionBar) minecraft.f_91065_.m_93063_(message, false);
    else minecraft.f_91065_.addChatMessage(message);
  }

  @Override
  public void m_213846_(net.minecraft.network.chat.Component message) {
    minecraft.f_91065_.addChatMessage(message);
  }
}
