// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemProperties: only what the mod uses.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
  private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

  public static ItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
    PROPERTIES.computeIfAbsent(item, k -> new HashMap<>()).put(name, property);
    return property;
  }

  // For the stand-in host (lists what was registered; not a Minecraft member).
  public static Map<Item, Map<ResourceLocation, ItemPropertyFunction>> standinRegistered() {
    return java.util.Collections.unmodifiableMap(PROPERTIES);
  }
}
