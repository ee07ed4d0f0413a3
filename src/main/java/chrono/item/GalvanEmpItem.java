package chrono.item;

import chrono.particle.ParticleRegistry;
import chrono.sound.SoundsRegistry;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The 'Galvan EMP' is a rechargeable area-of-effect pulse tool.
 * While enabled it emits expanding damage ripples around its holder.
 *
 * <h2>Developer Notes:</h2>
 * <ul>
 * <li><b>Recharge Logic:</b> To charge, the player holds the EMP in the Off-Hand
 * and an upgrade crystal in the Main Hand while right-clicking with the EMP.</li>
 * <li><b>Energy Management:</b> Uses vanilla item durability as an energy capacitor.
 * 2400 durability is mapped to approximately 120 seconds (2 minutes) of active operation.</li>
 * </ul>
 */
public class GalvanEmpItem extends ItemRegistry.TooltipItem {
  /**
   * Durability damage stands for energy used: 0 is full, 2400 is empty, and each active tick adds
   * 1 damage.
   */
  private static final int MAX_ENERGY = 2400; // 2 minutes at 20 ticks/sec
  /**
   * Recharge takes 600 damage off, floored at 0; at 2000 damage one crystal leaves 1400, or 50 s
   * left.
   */
  private static final int RECHARGE_AMOUNT = 600; // 30 seconds per crystal consumed
  private static final ResourceLocation CRYSTAL_ID = new ResourceLocation("alienevo", "upgrade_crystal");

  public GalvanEmpItem(Item.Properties props, String id) {
    super(props, id);
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(@Nonnull Level level,
                                                    @Nonnull Player player,
                                                    @Nonnull InteractionHand hand) {
    ItemStack emp = player.m_21120_(hand);
    ItemStack mainHand = player.m_21205_();

    // Recharge Logic: Offhand usage while holding an upgrade crystal in the main hand
    if (hand == InteractionHand.OFF_HAND &&
      CRYSTAL_ID.equals(ForgeRegistries.ITEMS.getKey(mainHand.m_41720_()))) {

      // A full EMP refuses the crystal, so none is wasted.
      if (emp.m_41773_() > 0) {
        // The durability change and crystal use are server only, but the sound plays on both sides
        // for instant feedback.
        if (!level.f_46443_) {
          emp.m_41721_(Math.max(0, emp.m_41773_() - RECHARGE_AMOUNT));
          if (!player.m_150110_().f_35937_) mainHand.m_41774_(1);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
          SoundsRegistry.EMP_CHARGE.get(), SoundSource.PLAYERS, 1f, 1f);
        return InteractionResultHolder.m_19092_(emp, level.m_5776_());
      }
      return InteractionResultHolder.m_19100_(emp);
    }

    // Logic for toggling the EMP active state
    boolean wasEnabled = isEnabled(emp);
    // Remaining ticks; 0 or less means empty.
    int timeLeft = MAX_ENERGY - emp.m_41773_();

    // Prevention: Cannot activate if energy is depleted
    if (!wasEnabled && timeLeft <= 0) {
      level.m_6263_(player, player.m_20185_(), player.m_20186_(), player.m_20189_(),
        SoundEvents.f_11738_, SoundSource.PLAYERS, 1f, 1f);
      return InteractionResultHolder.m_19100_(emp);
    }

    boolean newState = !wasEnabled;
    setEnabled(emp, newState);

    // Audio feedback based on state (Higher pitch for activation)
    level.m_6263_(player, player.m_20185_(), player.m_20186_(), player.m_20189_(),
      SoundsRegistry.TURN_ON.get(), SoundSource.PLAYERS, 0.45f, (newState ? 1f : 0.8f));
    return InteractionResultHolder.m_19092_(emp, level.m_5776_());
  }

  @Override
  public void m_6883_(@Nonnull ItemStack stack,
                      @Nonnull Level level,
                      @Nonnull Entity entity,
                      int slot,
                      boolean isSelected) {
    if (!isEnabled(stack)) return;

    // Server Logic: Drain energy and trigger the "off" state when depleted
    if (!level.f_46443_) {
      int energy = stack.m_41773_();
      // On reaching full damage the EMP turns itself off instead of breaking.
      if (energy >= MAX_ENERGY) {
        setEnabled(stack, false);
        if (entity instanceof Player p) {
          level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
            SoundEvents.f_11738_, SoundSource.PLAYERS, 0.80f, 1.0f);
        }
      } else {
        stack.m_41721_(energy + 1);
      }
    }

    // Server Logic: pulse particles, rippling damage and pulse sound
    if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
      // A wave particle every 15 ticks, twice per 30-tick cycle.
      if (entity.f_19797_ % 15 == 0) {
        serverLevel.m_8767_(ParticleRegistry.EMP_WAVE.get(), entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), 1, 0d, 0d, 0d, 0.0f);
      }

      // Since cycle is never negative, the lower bound check always holds.
      int cycle = entity.f_19797_ % 30; // 0 to 15 = expanding, 16 to 29 = waiting
      if (cycle >= 0 && cycle <= 15) {
        double maxRadius = 12.0;
        // Example: cycle 6 gives t 0.4, outer radius 4.8 and inner 3.8, a one-block shell that
        // grows to 12 by cycle 15.
        double t = cycle / 15.0;
        double r = t * maxRadius;
        double innerR = Math.max(0.0, t * maxRadius - 1.0);

        applyRippleDamage(level, entity, r, innerR);
      }

      if (cycle == 0) {
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundsRegistry.EMP.get(), SoundSource.PLAYERS, 0.5f, 1);
      }
    }
  }

  @Override
  public void m_7373_(@Nonnull ItemStack stack, @Nullable Level level, @Nonnull List<Component> tooltip, @Nonnull TooltipFlag flag) {
    super.m_7373_(stack, level, tooltip, flag);
    int seconds = (MAX_ENERGY - stack.m_41773_()) / 20;
    // Color Logic: Gold if > 20s, Red if critical
    ChatFormatting color = seconds > 20 ? ChatFormatting.GOLD : ChatFormatting.RED;
    tooltip.add(Component.m_237110_("tooltip.chrono.energy_remaining", seconds).m_130940_(color));
  }

  @Override
  public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
    // Only animate if we switched items, not just changed our Galvan EMP state.
    return slotChanged;
  }

  /**
   * Effect: Rippling distance-based damage.
   * Hits living entities whose distance lies between the inner and outer radius.
   */
  private void applyRippleDamage(Level level, Entity owner, double outerRadius, double innerRadius) {
    // The box is a cheap first pass; the exact distance check below trims it to the shell.
    AABB area = owner.m_20191_().m_82400_(outerRadius);
    List<LivingEntity> mobs = level.m_45976_(LivingEntity.class, area);

    // Looks up the emp damage type from the registry on every call, so that type must exist in the
    // data or the lookup fails.
    DamageSource empSource = new DamageSource(
      level.m_9598_()
        .m_175515_(Registries.f_268580_)
        .m_246971_(
          ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("chrono", "emp"))
        )
    );

    for (LivingEntity mob : mobs) {
      boolean isOwner = (mob == owner);

      // An owner carrying a Clockwork tag is hit by its own pulse
      boolean isClockwork = owner.m_19880_().contains("Clockwork_Activate") ||
        owner.m_19880_().contains("Clockwork_Technobubble");

      // Without a Clockwork tag the holder is skipped; with one the holder is hit like any other
      // mob.
      if (isOwner && !isClockwork) continue;

      if (level instanceof ServerLevel serverLevel) {
        // Particles show on every entity in the box, even those outside the shell that take no
        // damage.
        serverLevel.m_8767_(ParticleTypes.f_175830_, mob.m_20185_(), mob.m_20188_(), mob.m_20189_(), 10, 0.5, 0.2, 0.5, 0.1);
      }

      double dist = mob.m_20270_(owner);
      if (dist <= outerRadius && dist >= innerRadius) {
        // Each hit is only 0.1, so clearing the hurt timers below is what lets ripples hit every
        // tick instead of being swallowed by invulnerability frames.
        mob.m_6469_(empSource, 0.1f);
        mob.f_20916_ = 0; // Reset hurt timers
        mob.f_20917_ = 0;
      }
    }
  }

  /**
   * NBT Persistence Helpers
   */
  public static boolean isEnabled(ItemStack stack) {
    // A stack without a tag counts as disabled.
    CompoundTag tag = stack.m_41783_();
    return tag != null && tag.m_128471_("Enabled");
  }

  public static void setEnabled(ItemStack stack, boolean enabled) {
    stack.m_41784_().m_128379_("Enabled", enabled);
  }

  @Override
  public boolean m_5812_(@Nonnull ItemStack stack) {
    return isEnabled(stack);
  }
}
