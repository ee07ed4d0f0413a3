// Stand-in for Minecraft's net.minecraft.client.gui.components.BossHealthOverlay: only what the mod uses.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BossHealthOverlay {
  final Map<UUID, Object> events = new LinkedHashMap<>();
}
