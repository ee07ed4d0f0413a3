// Stand-in for Minecraft's net.minecraft.world.entity.npc.WanderingTrader: only what the mod uses.
package net.minecraft.world.entity.npc;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class WanderingTrader extends AbstractVillager {
  private int despawnDelay;

  public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
    super(type, level);
  }

  @Nullable
  @Override
  public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return null; }

  // mobInteract: a living trader not already trading opens its offers to the player (the trading menu), when it has any.
  @Override
  protected InteractionResult m_6071_(Player player, InteractionHand hand) {
    if (m_6084_() && !m_35306_()) {
      if (m_6616_().isEmpty()) return InteractionResult.m_19078_(m_9236_().f_46443_);
      // Only the trading player is recorded; Minecraft also opens the trading screen.
      if (!m_9236_().f_46443_) m_7189_(player);
      return InteractionResult.m_19078_(m_9236_().f_46443_);
    }
    return super.m_6071_(player, hand);
  }

  @Override
  protected void m_7604_() {}

  @Nullable
  @Override
  protected SoundEvent m_6068_(boolean levelUp) { return null; }

  @Override
  public void m_8107_() {
    super.m_8107_();
    // The countdown runs on both sides here, while Minecraft counts down only on the server.
    if (despawnDelay > 0 && !m_35306_() && --despawnDelay == 0) m_146870_();
  }

  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128405_("DespawnDelay", despawnDelay);
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    if (tag.m_128425_("DespawnDelay", 99)) despawnDelay = tag.m_128451_("DespawnDelay");
  }
}
