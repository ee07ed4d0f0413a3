// Stand-in for Minecraft's net.minecraft.world.item.SpawnEggItem: only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
  private final EntityType<?> defaultType;
  private final int backgroundColor;
  private final int highlightColor;

  public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Item.Properties properties) {
    super(properties);
    this.defaultType = defaultType;
    this.backgroundColor = backgroundColor;
    this.highlightColor = highlightColor;
  }
}
