/*
 * Applies the "time_reborn" enchantment's effects through two Forge event handlers. On a hurt
 * event, a player hitting with an enchanted stack from `m_21205_` adds flat damage and a potion
 * effect to the victim. On a death event, a non-player victim killed by such a player may drop an
 * item from `TimeRebornDevice.createCapturedItem`. Both handlers return early when the victim's
 * level reports `m_5776_()` true.
 */
package chrono.enchantment;

import chrono.item.TimeRebornDevice;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono")
public class TimeRebornEvents {

    private static final float BONUS_DAMAGE = 2.0f;
    private static final int SLOW_DURATION_TICKS = 100;
    private static final int SLOW_AMPLIFIER = 1;

    @SubscribeEvent
    public static void onTimeRebornHit(LivingHurtEvent event) {
        // The source's `m_7639_` must be a player. `m_7640_` must also be that same player, so
        // hits where those two differ are ignored.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (event.getSource().m_7640_() != player) return;

        ItemStack held = player.m_21205_();
        int level = held.getEnchantmentLevel(EnchantmentsRegistry.TIME_REBORN.get());
        if (level <= 0) return;

        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;

        // The bonus is a flat 2.0 regardless of level, so a level 1 hit and a level 5 hit both add
        // 2. The effect lasts 100 ticks at amplifier 1. It is not ambient, and it is visible with
        // an icon.
        event.setAmount(event.getAmount() + BONUS_DAMAGE);
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SLOW_DURATION_TICKS, SLOW_AMPLIFIER, false, true, true));
    }

    @SubscribeEvent
    public static void onCreatureKilled(LivingDeathEvent event) {
        // Unlike the hurt handler, this one checks only `m_7639_`, so the kill counts whatever
        // `m_7640_` is.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        LivingEntity victim = event.getEntity();
        Level world = victim.m_9236_();

        if (victim instanceof Player || world.m_5776_()) return;

        ItemStack held = player.m_21205_();
        int level = held.getEnchantmentLevel(EnchantmentsRegistry.TIME_REBORN.get());
        if (level <= 0) return;

        // The health cap scales with level. At level 2 the cap is 60, so a victim whose
        // `m_21233_()` exceeds 60 never drops.
        float maxHealthForLevel = 30.0f * level;
        if (victim.m_21233_() > maxHealthForLevel) return;

        // The drop happens only when the `m_188501_` draw is at most 0.25. An empty captured stack
        // cancels the drop after that draw.
        if (world.f_46441_.m_188501_() <= 0.25f) {
            ItemStack captured = TimeRebornDevice.createCapturedItem(victim);
            if (captured.m_41619_()) return;
            ItemEntity itemEntity = new ItemEntity(
                    world,
                    victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                    captured
            );
            // Each axis gets `m_188583_() * 0.05`. The middle axis also gets +0.2, added on top of
            // that jitter.
            itemEntity.m_20334_(
                    world.f_46441_.m_188583_() * 0.05,
                    world.f_46441_.m_188583_() * 0.05 + 0.2,
                    world.f_46441_.m_188583_() * 0.05
            );
            world.m_7967_(itemEntity);
        }
    }
}
