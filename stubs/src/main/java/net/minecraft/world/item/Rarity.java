// Stand-in for Minecraft's net.minecraft.world.item.Rarity: only what the mod uses.
package net.minecraft.world.item;

public enum Rarity {
  COMMON,
  UNCOMMON,
  EPIC
}
