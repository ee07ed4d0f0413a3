/*
 * Registers the ship spawn egg in the chrono namespace through its own DeferredRegister, which
 * register must attach to an event bus before the item exists. The anonymous ForgeSpawnEggItem
 * subclass overrides only the tooltip, so using the egg keeps the inherited spawn behaviour.
 */
package chrono.item;

import chrono.entity.EntityRegistry;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the ship spawn egg. The ship is a tamable companion and never arrives through a time
 * portal, so the egg keeps the vanilla spawn path.
 */
public class ShipSpawnEggItem {

  public static final DeferredRegister<Item> ITEMS =
    DeferredRegister.create(ForgeRegistries.ITEMS, "chrono");

  /**
   * EntityRegistry.SHIP is passed as a supplier, so the entity type is resolved lazily; both
   * colour arguments are -1.
   */
  public static final RegistryObject<Item> SHIP_SPAWN_EGG =
    ITEMS.register("ship_spawn_egg",
      () -> new ForgeSpawnEggItem(
        EntityRegistry.SHIP,
        -1, -1,
        new Item.Properties()
      ) {
        @Override
        public void m_7373_(@Nonnull ItemStack stack,
                            @Nullable Level level,
                            @Nonnull List<Component> tooltip,
                            @Nonnull TooltipFlag flag) {
          // Adds the gray italic description key first, then lets the superclass append its own
          // lines after it.
          tooltip.add(Component.m_237115_("item.chrono.ship_spawn_egg.description")
            .m_130940_(ChatFormatting.GRAY)
            .m_130940_(ChatFormatting.ITALIC));
          super.m_7373_(stack, level, tooltip, flag);
        }
      }
    );

  public static void register(IEventBus bus) {
    ITEMS.register(bus);
  }
}
