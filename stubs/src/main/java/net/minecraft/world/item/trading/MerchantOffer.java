// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffer: only what the mod uses.
package net.minecraft.world.item.trading;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
  private final ItemStack baseCostA;
  private final ItemStack costB;
  private final ItemStack result;
  private int uses;
  private final int maxUses;
  private final int xp;
  private final float priceMultiplier;

  public MerchantOffer(CompoundTag tag) {
    this.baseCostA = ItemStack.m_41712_(tag.m_128469_("buy"));
    this.costB = ItemStack.m_41712_(tag.m_128469_("buyB"));
    this.result = ItemStack.m_41712_(tag.m_128469_("sell"));
    this.uses = tag.m_128451_("uses");
    this.maxUses = tag.m_128441_("maxUses") ? tag.m_128451_("maxUses") : 4;
    this.xp = tag.m_128441_("xp") ? tag.m_128451_("xp") : 1;
    this.priceMultiplier = tag.m_128441_("priceMultiplier") ? tag.m_128457_("priceMultiplier") : 0.0F;
  }

  public MerchantOffer(ItemStack baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
    this(baseCostA, ItemStack.f_41583_, result, maxUses, xp, priceMultiplier);
  }

  public MerchantOffer(ItemStack baseCostA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
    this.baseCostA = baseCostA;
    this.costB = costB;
    this.result = result;
    this.maxUses = maxUses;
    this.xp = xp;
    this.priceMultiplier = priceMultiplier;
  }

  public ItemStack m_45368_() {
    return result;
  }

  public ItemStack m_45352_() { return baseCostA; }
  public ItemStack m_45364_() { return costB; }
  public int m_45371_() { return uses; }
  public int m_45373_() { return maxUses; }
  public boolean m_45380_() { return uses >= maxUses; }

  public void m_45374_() {
    ++uses;
  }

  CompoundTag save() {
    CompoundTag tag = new CompoundTag();
    tag.m_128365_("buy", baseCostA.m_41739_(new CompoundTag()));
    tag.m_128365_("buyB", costB.m_41739_(new CompoundTag()));
    tag.m_128365_("sell", result.m_41739_(new CompoundTag()));
    tag.m_128405_("uses", uses);
    tag.m_128405_("maxUses", maxUses);
    tag.m_128405_("xp", xp);
    tag.m_128350_("priceMultiplier", priceMultiplier);
    return tag;
  }
}
