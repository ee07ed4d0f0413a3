// Stand-in for Forge's net.minecraftforge.client.event.RenderGuiEvent: the HUD is being drawn.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Event;

public class RenderGuiEvent extends Event {
  private final GuiGraphics guiGraphics;

  /**
   * Forge's event also carries the window and partial tick.
   */
  protected RenderGuiEvent(GuiGraphics guiGraphics) {
    this.guiGraphics = guiGraphics;
  }

  public GuiGraphics getGuiGraphics() {
    return guiGraphics;
  }

  public static class Post extends RenderGuiEvent {
    public Post(GuiGraphics guiGraphics) {
      super(guiGraphics);
    }
  }
}
