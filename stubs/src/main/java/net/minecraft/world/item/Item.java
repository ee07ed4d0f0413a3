// Stand-in for Minecraft's net.minecraft.world.item.Item: only what the mod uses.
package net.minecraft.world.item;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
  private final int maxStackSize;
  private final Rarity rarity;
  private final boolean fireResistant;

  public Item(Properties properties) {
    this.maxStackSize = properties.maxStackSize;
    this.rarity = properties.rarity;
    this.fireResistant = properties.fireResistant;
  }

  @Override
  public Item m_5456_() {
    return this;
  }

  public ItemStack m_7968_() {
    return new ItemStack(this);
  }

  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    // Minecraft's version starts eating when the item is edible; this stub has no food and always
    // passes.
    return InteractionResultHolder.m_19098_(player.m_21120_(hand));
  }

  public InteractionResult m_6225_(UseOnContext context) {
    return InteractionResult.PASS;
  }

  public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
  }

  public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
  }

  public Component m_7626_(ItemStack stack) {
    ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
    return Component.m_237115_(id == null ? "item.unregistered" : "item." + id.toString().replace(':', '.'));
  }

  public boolean m_5812_(ItemStack stack) {
    return stack.m_41793_();
  }

  // Forge IForgeItem extensions

  public boolean canEquip(ItemStack stack, EquipmentSlot armorType, Entity entity) {
    EquipmentSlot slot = getEquipmentSlot(stack);
    // Minecraft falls back to the item's default equipment slot (an armor piece to its slot, a
    // shield to the offhand); here a null slot means main hand only.
    return slot != null ? slot == armorType : armorType == EquipmentSlot.MAINHAND;
  }

  @Nullable
  public EquipmentSlot getEquipmentSlot(ItemStack stack) {
    return null;
  }

  public int getEntityLifespan(ItemStack stack, Level level) {
    return 6000;
  }

  public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
    return false;
  }

  public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
    return slotChanged || !ItemStack.m_150942_(oldStack, newStack);
  }

  public static class Properties {
    int maxStackSize = 64;
    Rarity rarity = Rarity.COMMON;
    boolean fireResistant;

    public Properties m_41487_(int maxStackSize) {
      this.maxStackSize = maxStackSize;
      return this;
    }

    public Properties m_41497_(Rarity rarity) {
      this.rarity = rarity;
      return this;
    }

    public Properties m_41486_() {
      this.fireResistant = true;
      return this;
    }
  }
}
