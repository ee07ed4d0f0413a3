// Stand-in for Forge's net.minecraftforge.common.ForgeHooks: hooks that post game events.
package net.minecraftforge.common;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class ForgeHooks {
  // Returns false when the attack was canceled.
  public static boolean onLivingAttack(LivingEntity entity, DamageSource src, float amount) {
    return !MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingAttackEvent(entity, src, amount));
  }

  // Returns the amount to apply; 0 when canceled.
  public static float onLivingHurt(LivingEntity entity, DamageSource src, float amount) {
    net.minecraftforge.event.entity.living.LivingHurtEvent event = new net.minecraftforge.event.entity.living.LivingHurtEvent(entity, src, amount);
    return MinecraftForge.EVENT_BUS.post(event) ? 0.0F : event.getAmount();
  }

  public static float onLivingDamage(LivingEntity entity, DamageSource src, float amount) {
    net.minecraftforge.event.entity.living.LivingDamageEvent event = new net.minecraftforge.event.entity.living.LivingDamageEvent(entity, src, amount);
    return MinecraftForge.EVENT_BUS.post(event) ? 0.0F : event.getAmount();
  }

  public static boolean onLivingDeath(LivingEntity entity, DamageSource src) {
    return MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity, src));
  }
}
