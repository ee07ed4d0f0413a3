// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffer: only what the mod uses.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
  private final ItemStack baseCostA;
  private final ItemStack costB;
  private final ItemStack result;
  private int uses;
  private final int maxUses;
  private final int xp;
  private final float priceMultiplier;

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
}
