package chrono.item;

import chrono.event.CompassClientLogic;
import chrono.event.ServerEvents;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The 'Galvan Compass' is a detection tool that finds nearby ore deposits
 * and announces a scan with an audio ping.
 * <ul>
 * <li><b>Mechanics:</b> Uses a "compass_ore_cooldown" (4 seconds) to limit server scans and
 * a "compass_ore_highlight_tick" to record when the last scan was triggered.</li>
 * </ul>
 */
public class GalvanCompassItem extends ItemRegistry.TooltipItem {

  /**
   * NBT key used to track when a server-side scan highlight was triggered.
   */
  public static final String COMPASS_ORE_HIGHLIGHT_TICK_KEY = "chrono_machina:compass_ore_highlight_tick";

  public GalvanCompassItem(Item.Properties props, String id) {
    super(props, id);
  }

  @Nonnull
  @Override
  /**
   * Handles item usage. Differentiates between sneak-use (client-side handling)
   * and standard use (server-side ore scan).
   */
  public InteractionResultHolder<ItemStack> m_7203_(@Nonnull Level world,
                                                    @Nonnull Player player,
                                                    @Nonnull InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);

    // Sneak + Use is handled on the client only
    if (player.m_6047_()) {
      if (world.f_46443_) {
        CompassClientLogic.onUseOnClient(player);
        player.m_5496_(SoundEvents.f_12490_.get(), 0.25F, 1.20F);
      }
      return InteractionResultHolder.m_19092_(stack, world.m_5776_());
    }

    // Server-side Ore Scanning Logic (4-second Cooldown)
    if (!world.f_46443_ && player instanceof ServerPlayer serverPlayer) {
      // Cooldown is measured against world game time, so it holds across use calls but the stored
      // value is per player.
      long gameTime = serverPlayer.m_284548_().m_46467_();
      // A missing key reads as 0, so the first use in a world always passes the 80-tick check.
      long lastUse = serverPlayer.getPersistentData().m_128454_("chrono_machina:compass_ore_cooldown");

      // Example: last use at tick 1000 allows the next scan at 1080 or later; earlier uses do
      // nothing and send no message.
      if ((gameTime - lastUse) >= 80L) { // 80 ticks = 4 seconds
        // Both keys hold the same tick; the highlight key is public so other code can tell when
        // the last scan fired.
        serverPlayer.getPersistentData().m_128356_("chrono_machina:compass_ore_cooldown", gameTime);
        serverPlayer.getPersistentData().m_128356_(COMPASS_ORE_HIGHLIGHT_TICK_KEY, gameTime);

        SoundEvent pingSound = SoundEvent.m_262824_(new ResourceLocation("chrono_machina", "ping"));
        serverPlayer.m_6330_(pingSound, SoundSource.PLAYERS, 0.5F, 1.0F);

        // Run the ore detection
        ServerEvents.handleOreDetection(serverPlayer, 0);
      }
    }

    return InteractionResultHolder.m_19092_(stack, world.m_5776_());
  }

  /**
   * Client-side tick logic, told whether the compass is held in either hand.
   */
  @Override
  public void m_6883_(@Nonnull ItemStack stack,
                      @Nonnull Level level,
                      @Nonnull Entity entity,
                      int slot,
                      boolean isSelected) {
    // Runs only on the client; the server never sees this tick.
    if (level.f_46443_ && entity instanceof Player player) {
      // isSelected covers only the main hand, so the off-hand is checked by identity against this
      // exact stack.
      boolean isHeld = isSelected || player.m_21206_() == stack;
      CompassClientLogic.handleInventoryTick(player, stack, isHeld);
    }
  }
}
