// Stand-in for Forge's net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: ids of the vanilla HUD layers.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
  BOSS_EVENT_PROGRESS("boss_event_progress");

  private final ResourceLocation id;

  VanillaGuiOverlay(String id) {
    this.id = new ResourceLocation("minecraft", id);
  }

  public ResourceLocation id() {
    return id;
  }
}
