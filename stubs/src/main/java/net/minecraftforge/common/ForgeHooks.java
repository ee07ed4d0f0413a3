// Stand-in for Forge's net.minecraftforge.common.ForgeHooks: hooks that post game events.
package net.minecraftforge.common;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class ForgeHooks {
  public static boolean onLivingDeath(LivingEntity entity, DamageSource src) {
    return MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity, src));
  }
}
