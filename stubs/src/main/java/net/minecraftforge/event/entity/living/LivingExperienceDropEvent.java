// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingExperienceDropEvent: experience a dying entity drops.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingExperienceDropEvent extends LivingEvent {
  private int droppedExperiencePoints;

  /**
   * Ignores the attacking player, which Forge keeps; no setDroppedExperience either.
   */
  public LivingExperienceDropEvent(LivingEntity entity, Player attackingPlayer, int originalExperience) {
    super(entity);
    this.droppedExperiencePoints = originalExperience;
  }

  public int getDroppedExperience() {
    return droppedExperiencePoints;
  }
}
