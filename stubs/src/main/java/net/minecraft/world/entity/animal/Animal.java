// Stand-in for Minecraft's net.minecraft.world.entity.animal.Animal: only what the mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
  protected Animal(EntityType<? extends Animal> type, Level level) {
    super(type, level);
  }

  /**
   * This is always false here, while Minecraft's Animal accepts wheat.
   */
  public boolean m_6898_(ItemStack stack) { return false; }

  @Override
  public InteractionResult m_6071_(Player player, InteractionHand hand) { return super.m_6071_(player, hand); }
}
