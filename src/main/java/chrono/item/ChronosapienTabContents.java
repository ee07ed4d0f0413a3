/*
 * Fills the mod's creative tab when the tab-building event arrives, adding items, blocks and spawn
 * eggs one call after another, so the call order is the order players see. Each entry is resolved
 * with get() at event time, so every register it reads from, including the spawn-egg classes' own
 * registers, must already be attached by then. The list ends with one prepared stack, an enchanted
 * book holding TIME_REBORN at level 1.
 */
package chrono.item;

import chrono.block.BlockRegistry;
import chrono.enchantment.EnchantmentsRegistry;

import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Fills the mod's creative tab in a fixed display order.
 */
public final class ChronosapienTabContents {
  /**
   * Private constructor: the class only offers the static populate method and is never
   * instantiated.
   */
  private ChronosapienTabContents() {
  }

  /**
   * Adds the same entries every time it runs and never checks which tab is being built, so any
   * choice of tab has to be made before this is called.
   */
  public static void populate(BuildCreativeModeTabContentsEvent event) {
    event.m_246326_(ItemRegistry.TIMECLOCK_CORE.get());
    event.m_246326_(ItemRegistry.TIMECLOCK_CHIP_1.get());
    event.m_246326_(ItemRegistry.TIMECLOCK_CHIP_2.get());
    event.m_246326_(ItemRegistry.TIMECLOCK_KEY.get());
    event.m_246326_(ItemRegistry.GALVAN_COMPASS.get());
    event.m_246326_(ItemRegistry.GALVAN_EMP.get());
    event.m_246326_(ItemRegistry.TIMECLOCK_GEAR.get());
    event.m_246326_(ItemRegistry.CHRONOSAPIEN_DNA.get());
    event.m_246326_(ItemRegistry.TIME_REBORN_DEVICE.get());
    event.m_246326_(ItemRegistry.MALTRUANT_KEY_ITEM.get());
    event.m_246326_(ItemRegistry.MALTRUANT_GEAR_ITEM.get());
    event.m_246326_(ItemRegistry.MALTRUANT_HEX_ITEM.get());
    event.m_246326_(ItemRegistry.MALTRUANT_PARTI_ITEM.get());
    event.m_246326_(ItemRegistry.MALTRUANT_PARTII_ITEM.get());
    // Block entries come straight from BlockRegistry and are mixed in with the items, so where
    // each line sits sets its slot in the tab.
    event.m_246326_(BlockRegistry.TIME_BOMB_BLOCK.get());
    event.m_246326_(ItemRegistry.DISC_MALTRUANT_P3.get());
    event.m_246326_(ItemRegistry.DISC_TIMEBEAST.get());
    event.m_246326_(BlockRegistry.ASH_BLOCK.get());
    event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_I_BLOCK.get());
    event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_II_BLOCK.get());
    event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_III_BLOCK.get());
    event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_IV_BLOCK.get());
    event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_V_BLOCK.get());
    event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_VI_BLOCK.get());
    event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_VII_BLOCK.get());
    event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_VIII_BLOCK.get());
    event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_IX_BLOCK.get());
    event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_X_BLOCK.get());
    event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_XI_BLOCK.get());
    event.m_246326_(BlockRegistry.ANCIENT_CHRONO_MURAL_XII_BLOCK.get());
    // Each spawn egg comes from its own class's register rather than ItemRegistry, so that
    // register must be attached as well or this get() has nothing to return.
    event.m_246326_(MaltruantSpawnEggItem.MALTRUANT_SPAWN_EGG.get());
    event.m_246326_(TimeBeastSpawnEggItem.TIME_BEAST_SPAWN_EGG.get());
    event.m_246326_(ExoSkullSpawnEggItem.EXO_SKULL_SPAWN_EGG.get());
    event.m_246326_(SubdoraSpawnEggItem.SUBDORA_SPAWN_EGG.get());
    event.m_246326_(KiraraHoshiSpawnEggItem.KIRARA_HOSHI_SPAWN_EGG.get());
    event.m_246326_(ShipSpawnEggItem.SHIP_SPAWN_EGG.get());
    event.m_246326_(ItemRegistry.SHIP_BUCKET.get());

    // The book is built as a full stack because the enchantment is stored on the stack, which a
    // plain item entry cannot carry.
    ItemStack enchantedBook = new ItemStack(Items.f_42690_);
    EnchantedBookItem.m_41153_(
        enchantedBook,
        new EnchantmentInstance(EnchantmentsRegistry.TIME_REBORN.get(), 1)
    );
    // Added as a stack rather than an item, and last, so the book always closes the tab.
    event.m_246342_(enchantedBook);
  }
}
