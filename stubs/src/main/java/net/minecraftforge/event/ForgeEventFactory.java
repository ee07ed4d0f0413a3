// Stand-in for Forge's net.minecraftforge.event.ForgeEventFactory: helpers that post game events.
package net.minecraftforge.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;

public class ForgeEventFactory {
  public static int getExperienceDrop(LivingEntity entity, Player attackingPlayer, int originalExperience) {
    LivingExperienceDropEvent event = new LivingExperienceDropEvent(entity, attackingPlayer, originalExperience);
    if (MinecraftForge.EVENT_BUS.post(event)) {
      return 0;
    }
    return event.getDroppedExperience();
  }
}
