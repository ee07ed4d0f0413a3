// Part of the stand-in host (a stand-in for the game that loads a Forge mod): "trade" stands in for the merchant screen
// of the trader the player is trading with: list its offers, take offer N (paying from the inventory), or close it.
package standin.host;

import java.io.PrintStream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

final class Trading {
  private Trading() {
  }

  // "trade" lists, "trade N" takes offer N (from 1), "trade close" closes the menu.
  static void run(ServerLevel level, ServerPlayer player, String arg, PrintStream out) {
    AbstractVillager merchant = null;
    for (Entity e : level.m_8583_()) {
      if (e instanceof AbstractVillager v && !v.m_213877_() && v.m_7962_() == player) merchant = v;
    }
    if (merchant == null) {
      out.println("trade: no trader is trading with you (interact with one first)");
      return;
    }
    MerchantOffers offers = merchant.m_6616_();
    if (arg.isEmpty()) {
      out.println("trade: " + Host.describe(merchant) + " offers " + offers.size());
      for (int i = 0; i < offers.size(); i++) out.println("  " + (i + 1) + ". " + describe(offers.get(i)));
      return;
    }
    if (arg.equals("close")) {
      merchant.m_7189_(null);
      out.println("trade: closed");
      return;
    }
    int n;
    try {
      n = Integer.parseInt(arg);
    } catch (NumberFormatException ex) {
      out.println("trade: expected a number, 'close' or nothing");
      return;
    }
    if (n < 1 || n > offers.size()) {
      out.println("trade " + n + ": no such offer (1.." + offers.size() + ")");
      return;
    }
    MerchantOffer offer = offers.get(n - 1);
    if (offer.m_45380_()) {
      out.println("trade " + n + ": out of stock (" + offer.m_45371_() + "/" + offer.m_45373_() + ")");
      return;
    }
    Inventory inv = player.m_150109_();
    // Costs are counted and taken from every slot of the player's inventory, and the result goes
    // into the inventory or is dropped, whereas the vanilla merchant screen pays only from its two
    // payment slots and puts the result into an output slot.
    for (ItemStack cost : new ItemStack[] {offer.m_45352_(), offer.m_45364_()}) {
      if (!cost.m_41619_() && count(inv, cost) < cost.m_41613_()) {
        out.println("trade " + n + ": missing " + Host.describe(cost));
        return;
      }
    }
    for (ItemStack cost : new ItemStack[] {offer.m_45352_(), offer.m_45364_()}) {
      if (!cost.m_41619_()) take(inv, cost);
    }
    ItemStack result = offer.m_45368_().m_41777_();
    if (!inv.m_36054_(result.m_41777_())) player.m_36176_(result.m_41777_(), false);
    merchant.m_6996_(offer);
    out.println("trade " + n + ": got " + Host.describe(result) + " (" + offer.m_45371_() + "/" + offer.m_45373_() + " uses)");
  }

  private static String describe(MerchantOffer offer) {
    return Host.describe(offer.m_45352_()) + (offer.m_45364_().m_41619_() ? "" : " + " + Host.describe(offer.m_45364_()))
        + " -> " + Host.describe(offer.m_45368_()) + " (" + offer.m_45371_() + "/" + offer.m_45373_() + " uses)";
  }

  private static boolean matches(ItemStack stack, ItemStack cost) {
    return stack.m_150930_(cost.m_41720_()) && (cost.m_41783_() == null || ItemStack.m_150942_(stack, cost));
  }

  private static int count(Inventory inv, ItemStack cost) {
    int n = 0;
    for (int i = 0; i < inv.m_6643_(); i++) if (matches(inv.m_8020_(i), cost)) n += inv.m_8020_(i).m_41613_();
    return n;
  }

  private static void take(Inventory inv, ItemStack cost) {
    int left = cost.m_41613_();
    for (int i = 0; i < inv.m_6643_() && left > 0; i++) {
      ItemStack s = inv.m_8020_(i);
      if (!matches(s, cost)) continue;
      int t = Math.min(left, s.m_41613_());
      s.m_41774_(t);
      left -= t;
    }
  }
}
