/*
 * Right-click item that grants one permanent stat bonus per use, but only to a player carrying
 * either Clockwork tag. On the server it plays the inject sound, shows a gold message, raises one
 * of four counters chosen at random in the player's persistent data, then asks
 * GearItemEventHandler to reapply attributes. One item is used up unless the player is in creative
 * mode.
 */
package chrono.item;

import chrono.event.GearItemEventHandler;
import chrono.sound.SoundsRegistry;

import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Functional Gear Item that provides permanent stat boosters to the player.
 * Consumes the item on use (except in creative) and plays a sound and a message.
 *
 * <p>Applies random upgrades: Attack, Armor, Toughness, or Max Health.</p>
 */
public class ClockworkGearItem extends ItemRegistry.TooltipItem {
  /**
   * The id is passed through unchanged to TooltipItem.
   */
  public ClockworkGearItem(Item.Properties props, String id) {
    super(props, id);
  }

  @Nonnull
  @Override
  public InteractionResultHolder<ItemStack> m_7203_(@Nonnull Level world,
                                                    @Nonnull Player player,
                                                    @Nonnull InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    Set<String> tags = player.m_19880_();

    // Without either tag the use ends here: no sound, no stat change and the stack is left whole.
    if (!tags.contains("Clockwork_Activate") && !tags.contains("Clockwork_Technobubble")) {
      return InteractionResultHolder.m_19098_(stack);
    }

    // Only the non-client side changes state; the client skips straight to the shared return.
    if (!world.f_46443_) {
      world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
        SoundsRegistry.CLOCKWORK_GEAR_INJECT.get(), SoundSource.PLAYERS, 1f, 1f);

      player.m_5661_(Component.m_237115_("msg.chrono.gear_success")
        .m_130940_(ChatFormatting.GOLD), true);

      // The counters live in persistent player data, so bonuses build up across uses; a counter
      // not yet written reads as 0, so a first Armor roll stores 2.0.
      CompoundTag data = player.getPersistentData();

      // Pick one of four stats at random
      switch (world.f_46441_.m_188503_(4)) {
        // Attack rises by 1.0 per roll and the other three by 2.0; for example two Attack rolls
        // and one Health roll leave Attack at 2.0 and Health at 2.0.
        case 0 -> data.m_128347_("Chrono_Gear_Attack",
          data.m_128459_("Chrono_Gear_Attack") + 1.0);

        case 1 -> data.m_128347_("Chrono_Gear_Armor",
          data.m_128459_("Chrono_Gear_Armor") + 2.0);

        case 2 -> data.m_128347_("Chrono_Gear_Toughness",
          data.m_128459_("Chrono_Gear_Toughness") + 2.0);

        case 3 -> data.m_128347_("Chrono_Gear_Health",
          data.m_128459_("Chrono_Gear_Health") + 2.0);
      }

      // Runs after the write so the new total takes effect at once; calling it earlier would apply
      // the old value.
      GearItemEventHandler.refreshAttributes(player);

      // Creative players keep the gear, so they can roll again without limit.
      if (!player.m_150110_().f_35937_) {
        stack.m_41774_(1);
      }
    }

    return InteractionResultHolder.m_19092_(stack, world.m_5776_());
  }
}
