// Stand-in for Minecraft's net.minecraft.client.gui.Gui: only what the mod uses.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.BossHealthOverlay;

public class Gui {
  private final BossHealthOverlay bossOverlay = new BossHealthOverlay();

  // Stand-in host hook: told of each chat line (overlay: the action bar) the client shows.
  private java.util.function.BiConsumer<net.minecraft.network.chat.Component, Boolean> messageListener = (m, o) -> {};
  private net.minecraft.network.chat.Component overlayMessage;

  public void setMessageListener(java.util.function.BiConsumer<net.minecraft.network.chat.Component, Boolean> listener) {
    this.messageListener = listener;
  }

  public void m_93063_(net.minecraft.network.chat.Component message, boolean animateColor) {
    this.overlayMessage = message;
    messageListener.accept(message, true);
  }

  // ChatComponent.addMessage, folded into Gui here.
  public void addChatMessage(net.minecraft.network.chat.Component message) {
    messageListener.accept(message, false);
  }

  public BossHealthOverlay m_93090_() {
    return bossOverlay;
  }
}
