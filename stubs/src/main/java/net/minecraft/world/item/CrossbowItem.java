// Stand-in for Minecraft's net.minecraft.world.item.CrossbowItem: only what the mod uses.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
  public CrossbowItem(Item.Properties properties) {
    super(properties);
  }
}
