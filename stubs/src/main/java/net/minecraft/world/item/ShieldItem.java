// Stand-in for Minecraft's net.minecraft.world.item.ShieldItem: only what the mod uses.
package net.minecraft.world.item;

public class ShieldItem extends Item {
  public ShieldItem(Item.Properties properties) {
    super(properties);
  }
}
