// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip: only what the mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
  private final Component message;

  private Tooltip(Component message) {
    this.message = message;
  }

  public static Tooltip m_257550_(Component message) {
    return new Tooltip(message);
  }

  // For the stand-in host (prints a widget's tooltip text; not a Minecraft member).
  public Component standinMessage() {
    return message;
  }
}
