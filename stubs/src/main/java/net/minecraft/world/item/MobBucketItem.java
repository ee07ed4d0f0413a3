// Stand-in for Minecraft's net.minecraft.world.item.MobBucketItem: only what the mod uses.
package net.minecraft.world.item;

public class MobBucketItem extends Item {
  // The real constructor takes entity/fluid/sound suppliers, which the mod never passes.
  protected MobBucketItem(Item.Properties properties) {
    super(properties);
  }
}
