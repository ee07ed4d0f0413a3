// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget: only what the mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
  protected int f_93618_;
  protected int f_93619_;
  private int x;
  private int y;
  private Component message;
  protected boolean f_93622_;
  public boolean f_93624_ = true;
  protected float f_93625_ = 1.0F;
  private boolean focused;
  private Tooltip tooltip;

  public AbstractWidget(int x, int y, int width, int height, Component message) {
    this.x = x;
    this.y = y;
    this.f_93618_ = width;
    this.f_93619_ = height;
    this.message = message;
  }

  @Override
  public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    if (this.f_93624_) {
      this.f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
      this.m_87963_(graphics, mouseX, mouseY, partialTick);
    }
  }

  protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

  public void m_257544_(Tooltip tooltip) {
    this.tooltip = tooltip;
  }

  public Tooltip m_278622_() {
    return tooltip;
  }

  public Component m_6035_() {
    return message;
  }

  public boolean m_198029_() {
    return this.f_93622_ || this.focused;
  }

  /**
   * Plays no sound here, unlike Minecraft's AbstractWidget, which plays the button-click sound.
   */
  public void m_7435_(SoundManager soundManager) {
  }

  public int m_252754_() {
    return x;
  }

  public int m_252907_() {
    return y;
  }

  @Override
  public boolean m_93696_() {
    return focused;
  }

  @Override
  public void m_93692_(boolean focused) {
    this.focused = focused;
  }
}
