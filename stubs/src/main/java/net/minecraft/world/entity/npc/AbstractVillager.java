// Stand-in for Minecraft's net.minecraft.world.entity.npc.AbstractVillager: only what the mod uses.
package net.minecraft.world.entity.npc;

import javax.annotation.Nullable;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
  @Nullable private Player tradingPlayer;
  /**
   * Offers are not saved here, while Minecraft's AbstractVillager saves them as Offers.
   */
  @Nullable protected MerchantOffers offers;

  public AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
    super(type, level);
  }

  @Nullable public Player m_7962_() { return tradingPlayer; }
  public void m_7189_(@Nullable Player player) { this.tradingPlayer = player; }
  public boolean m_35306_() { return tradingPlayer != null; }

  public MerchantOffers m_6616_() {
    if (offers == null) {
      offers = new MerchantOffers();
      m_7604_();
    }
    return offers;
  }

  // notifyTrade: the taken offer counts one use.
  public void m_6996_(MerchantOffer offer) { offer.m_45374_(); }

  protected abstract void m_7604_();
  protected abstract SoundEvent m_6068_(boolean levelUp);
}
