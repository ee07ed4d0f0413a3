// Stand-in for Minecraft's net.minecraft.world.item.EnchantedBookItem: only what the mod uses.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantedBookItem extends Item {
  public EnchantedBookItem(Item.Properties properties) {
    super(properties);
  }

  public static void m_41153_(ItemStack stack, EnchantmentInstance instance) {
    CompoundTag tag = stack.m_41784_();
    ListTag list = tag.m_128437_("StoredEnchantments", 10);
    ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(instance.f_44947_);
    String key = String.valueOf(id);
    for (int i = 0; i < list.size(); i++) {
      CompoundTag entry = list.m_128728_(i);
      // Ids match only as exact strings here; Minecraft parses both, so an id with no namespace
      // still matches.
      if (key.equals(entry.m_128461_("id"))) {
        if (entry.m_128451_("lvl") < instance.f_44948_) {
          entry.m_128376_("lvl", (short) instance.f_44948_);
        }
        return;
      }
    }
    CompoundTag entry = new CompoundTag();
    entry.m_128359_("id", key);
    entry.m_128376_("lvl", (short) instance.f_44948_);
    list.add(entry);
    tag.m_128365_("StoredEnchantments", list);
  }
}
