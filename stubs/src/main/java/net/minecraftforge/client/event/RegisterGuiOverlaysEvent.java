// Stand-in for Forge's net.minecraftforge.client.event.RegisterGuiOverlaysEvent: mod-bus event to add HUD overlays in order.
package net.minecraftforge.client.event;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

public class RegisterGuiOverlaysEvent extends Event {
  private final Map<ResourceLocation, IGuiOverlay> overlays;
  private final List<ResourceLocation> orderedOverlays;

  public RegisterGuiOverlaysEvent(Map<ResourceLocation, IGuiOverlay> overlays, List<ResourceLocation> orderedOverlays) {
    this.overlays = overlays;
    this.orderedOverlays = orderedOverlays;
  }

  public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
    ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
    if (overlays.containsKey(key)) {
      throw new IllegalStateException("Overlay already registered: " + key);
    }
    int at = orderedOverlays.indexOf(other);
    // An unknown other overlay appends at the end here, while Forge throws IllegalStateException.
    orderedOverlays.add(at < 0 ? orderedOverlays.size() : at + 1, key);
    overlays.put(key, overlay);
  }
}
