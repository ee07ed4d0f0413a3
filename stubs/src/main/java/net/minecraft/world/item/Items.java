// Stand-in for Minecraft's net.minecraft.world.item.Items: only what the mod uses.
package net.minecraft.world.item;

public class Items {
  public static final Item f_41852_ = plain(); // AIR
  public static final Item f_42398_ = plain(); // STICK
  public static final Item f_42417_ = plain(); // GOLD_INGOT
  public static final Item f_42446_ = plain(16); // BUCKET
  public static final Item f_42447_ = plain(1); // WATER_BUCKET
  public static final Item f_42448_ = plain(1); // LAVA_BUCKET
  public static final Item f_42455_ = plain(1); // MILK_BUCKET
  public static final Item f_151055_ = plain(1); // POWDER_SNOW_BUCKET
  public static final Item f_42616_ = plain(); // EMERALD
  public static final Item f_42686_ = plain(); // NETHER_STAR
  public static final Item f_42690_ = new EnchantedBookItem(new Item.Properties().m_41487_(1)); // ENCHANTED_BOOK
  public static final Item f_42713_ = plain(1); // TRIDENT

  private static Item plain() {
    return new Item(new Item.Properties());
  }

  private static Item plain(int maxStackSize) {
    return new Item(new Item.Properties().m_41487_(maxStackSize));
  }
}
