/*
 * Registers one spawn egg item in the chrono namespace. Used on a block on the server, it summons
 * a KiraraHoshi entity through TimePortalSummon instead of the usual spawn egg placement. The
 * DeferredRegister only collects the entry, and register must attach it to an event bus before the
 * item exists. The anonymous ForgeSpawnEggItem subclass adds a translated tooltip line and
 * replaces the use-on-block behaviour.
 */
package chrono.item;

import chrono.entity.EntityRegistry;
import chrono.entity.util.TimePortalSummon;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the Kirara Hoshi spawn egg. Like the other mob eggs it brings the trader in through a time
 * portal (TimePortalSummon makes the portal blue for Kirara).
 */
public class KiraraHoshiSpawnEggItem {

  /**
   * A register of its own for this single item; nothing in it reaches the game until register
   * passes it to a bus.
   */
  public static final DeferredRegister<Item> ITEMS =
    DeferredRegister.create(ForgeRegistries.ITEMS, "chrono");

  /**
   * ForgeSpawnEggItem takes the entity type as a supplier, so EntityRegistry.KIRARA_HOSHI is
   * looked up lazily; both colour arguments are -1.
   */
  public static final RegistryObject<Item> KIRARA_HOSHI_SPAWN_EGG =
    ITEMS.register("kirara_hoshi_spawn_egg",
      () -> new ForgeSpawnEggItem(
        EntityRegistry.KIRARA_HOSHI,
        -1, -1,
        new Item.Properties()
      ) {
        @Override
        public void m_7373_(@Nonnull ItemStack stack,
                            @Nullable Level level,
                            @Nonnull List<Component> tooltip,
                            @Nonnull TooltipFlag flag) {
          // The gray italic description goes in before the superclass call, so it sits above any
          // lines the superclass appends.
          tooltip.add(Component.m_237115_("item.chrono.kirara_hoshi_spawn_egg.description")
            .m_130940_(ChatFormatting.GRAY)
            .m_130940_(ChatFormatting.ITALIC));
          super.m_7373_(stack, level, tooltip, flag);
        }

        @Nonnull
        @Override
        public InteractionResult m_6225_(@Nonnull UseOnContext context) {
          // On the client this returns PASS and spawns nothing; only the server branch summons,
          // which is why the level is cast to ServerLevel here.
          if (!context.m_43725_().m_5776_()) {
            ServerLevel level = (ServerLevel) context.m_43725_();
            BlockPos pos = context.m_8083_();
            Player player = context.m_43723_();
            // Spawns one block above the clicked block, through a blue time portal.
            TimePortalSummon.summon(level, pos.m_7494_(), EntityRegistry.KIRARA_HOSHI.get());
            // Creative players, and uses with no player, leave the stack untouched.
            if (player != null && !player.m_7500_()) {
              context.m_43722_().m_41774_(1); // consume the egg
            }
            return InteractionResult.SUCCESS;
          }
          return InteractionResult.PASS;
        }
      }
    );

  public static void register(IEventBus bus) {
    ITEMS.register(bus);
  }
}
