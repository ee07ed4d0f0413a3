// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractButton: only what the mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
  public AbstractButton(int x, int y, int width, int height, Component message) {
    super(x, y, width, height, message);
  }

  public abstract void m_5691_();

  /**
   * Empty here; Minecraft's AbstractButton draws the button.
   */
  @Override
  protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
  }
}
