// Stand-in for Forge's net.minecraftforge.common.ForgeHooks: hooks that post game events.
package net.minecraftforge.common;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class ForgeHooks {
  // Returns false when the attack was canceled.
  public static boolean onLivingAttack(LivingEntity entity, DamageSource src, float amount) {
    // Forge returns true for players without posting; this stub posts for every entity.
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

  // A player throws an item (the Q key): the drop is captured, Forge's ItemTossEvent may cancel it (nothing is dropped);
  // otherwise the item entity joins the level.
  @javax.annotation.Nullable
  public static net.minecraft.world.entity.item.ItemEntity onPlayerTossEvent(net.minecraft.world.entity.player.Player player, net.minecraft.world.item.ItemStack stack, boolean includeName) {
    player.captureDrops(new java.util.ArrayList<>());
    net.minecraft.world.entity.item.ItemEntity item = player.m_36176_(stack, includeName);
    player.captureDrops(null);
    if (item == null || MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.item.ItemTossEvent(item, player))) return null;
    if (!player.m_9236_().f_46443_) player.m_9236_().m_7967_(item);
    return item;
  }

  public static boolean onLivingDeath(LivingEntity entity, DamageSource src) {
    return MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity, src));
  }
}
