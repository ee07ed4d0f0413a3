// Stand-in for Minecraft's net.minecraft.world.inventory.ClickType: only what the mod uses.
package net.minecraft.world.inventory;

public enum ClickType {
  PICKUP
}
