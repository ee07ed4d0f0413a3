// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: only what the mod uses.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
  protected final Component title;
  private final List<GuiEventListener> children = new ArrayList<>();
  private final List<Renderable> renderables = new ArrayList<>();
  protected Minecraft f_96541_;
  public int f_96543_;
  public int f_96544_;
  protected Font f_96547_;
  private GuiEventListener focused;

  protected Screen(Component title) {
    this.title = title;
  }

  public final void m_6575_(Minecraft minecraft, int width, int height) {
    this.f_96541_ = minecraft;
    this.f_96547_ = minecraft.f_91062_;
    this.f_96543_ = width;
    this.f_96544_ = height;
    this.children.clear();
    this.renderables.clear();
    this.m_7856_();
  }

  protected void m_7856_() {
  }

  public List<? extends GuiEventListener> m_6702_() {
    return this.children;
  }

  protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
    this.renderables.add(widget);
    this.children.add(widget);
    return widget;
  }

  @Override
  public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    for (Renderable r : this.renderables) {
      r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
  }

  /**
   * Draws nothing, unlike Minecraft's Screen.
   */
  public void m_280273_(GuiGraphics graphics) {
  }

  @Override
  public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
    // Escape closes here even if m_7043_ returns false, though Minecraft's Screen checks it first;
    // nothing sets focused, so other keys give false.
    if (keyCode == 256) {
      this.m_7379_();
      return true;
    }
    return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
  }

  public void m_7379_() {
    if (this.f_96541_ != null) this.f_96541_.m_91152_(null);
  }

  public boolean m_7043_() {
    return true;
  }

  @Override
  public boolean m_93696_() {
    return false;
  }

  @Override
  public void m_93692_(boolean focused) {
  }
}
