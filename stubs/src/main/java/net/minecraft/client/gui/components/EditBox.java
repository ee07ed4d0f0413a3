// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: only what the mod uses.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
  private final Font font;
  private String value = "";
  private int maxLength = 32;
  private String suggestion;
  private Consumer<String> responder;

  public EditBox(Font font, int x, int y, int width, int height, Component message) {
    super(x, y, width, height, message);
    this.font = font;
  }

  public void m_94151_(Consumer<String> responder) {
    this.responder = responder;
  }

  public void m_94144_(String text) {
    this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    if (responder != null) responder.accept(this.value);
  }

  public String m_94155_() {
    return value;
  }

  public boolean m_94213_() {
    return this.f_93624_;
  }

  public void m_94194_(boolean visible) {
    this.f_93624_ = visible;
  }

  public void m_94167_(String suggestion) {
    this.suggestion = suggestion;
  }

  /**
   * Draws neither the text nor the suggestion, unlike Minecraft's EditBox, which renders both;
   * keys also reach no handler here, so typing changes nothing.
   */
  @Override
  protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
  }
}
