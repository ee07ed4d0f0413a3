// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment: only what the mod uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Enchantment {
  private final EquipmentSlot[] slots;
  private final Rarity rarity;
  public final EnchantmentCategory f_44672_;

  protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
    this.rarity = rarity;
    this.f_44672_ = category;
    this.slots = slots;
  }

  public Component m_44700_(int level) {
    ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(this);
    // The name is left unstyled; Minecraft colours it red for a curse and gray otherwise.
    MutableComponent name = Component.m_237115_(id == null ? "enchantment.unregistered" : "enchantment." + id.toString().replace(':', '.'));
    if (level != 1 || m_6586_() != 1) {
      name.m_7220_(Component.m_237113_(" ")).m_7220_(Component.m_237115_("enchantment.level." + level));
    }
    return name;
  }

  public int m_6586_() {
    return 1;
  }

  public int m_6183_(int level) {
    return 1 + level * 10;
  }

  public int m_6175_(int level) {
    return m_6183_(level) + 5;
  }

  public boolean m_6591_() {
    return false;
  }

  public boolean m_6594_() {
    return true;
  }

  public boolean m_6592_() {
    return true;
  }

  public boolean m_6081_(ItemStack stack) {
    return f_44672_.m_7454_(stack.m_41720_());
  }

  // Forge IForgeEnchantment extension
  public boolean canApplyAtEnchantingTable(ItemStack stack) {
    return f_44672_.m_7454_(stack.m_41720_());
  }

  public enum Rarity {
    RARE
  }
}
