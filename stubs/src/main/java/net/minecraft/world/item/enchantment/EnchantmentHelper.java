// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper: only what the mod uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {
  // Forge addition: reads the level straight from the stack's "Enchantments" list.
  public static int getTagEnchantmentLevel(Enchantment enchantment, ItemStack stack) {
    CompoundTag tag = stack.m_41783_();
    if (stack.m_41619_() || tag == null) {
      return 0;
    }
    ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
    if (id == null) {
      return 0;
    }
    ListTag list = tag.m_128437_("Enchantments", 10);
    for (int i = 0; i < list.size(); i++) {
      CompoundTag entry = list.m_128728_(i);
      if (id.toString().equals(entry.m_128461_("id"))) {
        return Math.max(0, Math.min(255, entry.m_128451_("lvl")));
      }
    }
    return 0;
  }
}
