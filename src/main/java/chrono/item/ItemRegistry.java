/*
 * Declares the mod's items in the "chrono" namespace through one DeferredRegister. Each static
 * RegistryObject holds a supplier that builds its item only when Forge fires the item registry
 * event, which happens after register(IEventBus) has attached ITEMS to the mod bus. Most entries
 * are TooltipItem or classes taking the same property-and-key arguments. The Maltruant entries
 * wrap blocks from BlockRegistry in slot-specific block items, and two entries are RecordItem
 * discs fed by SoundsRegistry. Other code should read these RegistryObjects only after
 * registration has run.
 */
package chrono.item;

import chrono.block.BlockRegistry;
import chrono.sound.SoundsRegistry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ItemRegistry {
    /**
     * ITEMS only collects suppliers until it is attached to the bus. Each name passed to
     * ITEMS.register becomes a "chrono:" id, and DeferredRegister rejects a name registered twice
     * on it.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "chrono");

    // Timeclock items
    public static final RegistryObject<Item> TIMECLOCK_CORE = ITEMS.register("timeclock_core",
            () -> new TooltipItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC), "item.chrono.timeclock_core.tooltip"));
    /**
     * The chips, key and gear reuse the core's property chain, m_41487_(16) with Rarity.EPIC. Only
     * the item class and the tooltip key differ, and every key follows the
     * item.chrono.<name>.tooltip pattern.
     */
    public static final RegistryObject<Item> TIMECLOCK_CHIP_1 = ITEMS.register("timeclock_chip1",
            () -> new TooltipItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC), "item.chrono.timeclock_chip1.tooltip"));
    public static final RegistryObject<Item> TIMECLOCK_CHIP_2 = ITEMS.register("timeclock_chip2",
            () -> new TooltipItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC), "item.chrono.timeclock_chip2.tooltip"));
    public static final RegistryObject<Item> TIMECLOCK_KEY = ITEMS.register("timeclock_key",
            () -> new TimeclockKeyItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC), "item.chrono.timeclock_key.tooltip"));
    public static final RegistryObject<Item> TIMECLOCK_GEAR = ITEMS.register("timeclock_gear",
            () -> new ClockworkGearItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC), "item.chrono.timeclock_gear.tooltip"));

    // Maltruant parts — equippable block items
    public static final RegistryObject<Item> MALTRUANT_KEY_ITEM = ITEMS.register("maltruant_key_block",
            () -> new MaltruantKeyBlockItem(BlockRegistry.MALTRUANT_KEY_BLOCK.get(), "item.chrono.maltruant_key_block.tooltip", true));
    /**
     * Gear and hex both use MaltruantFeetBlockItem, so both target the FEET slot. Calling
     * BlockRegistry get() inside the supplier rather than at class load works because Forge
     * registers blocks before items, so the block already exists when this supplier runs.
     */
    public static final RegistryObject<Item> MALTRUANT_GEAR_ITEM = ITEMS.register("maltruant_gear_block",
            () -> new MaltruantFeetBlockItem(BlockRegistry.MALTRUANT_GEAR_BLOCK.get(), "item.chrono.maltruant_gear_block.tooltip", true));
    public static final RegistryObject<Item> MALTRUANT_HEX_ITEM = ITEMS.register("maltruant_hex_block",
            () -> new MaltruantFeetBlockItem(BlockRegistry.MALTRUANT_HEX_BLOCK.get(), "item.chrono.maltruant_hex_block.tooltip", true));
    public static final RegistryObject<Item> MALTRUANT_PARTI_ITEM = ITEMS.register("maltruant_part1_block",
            () -> new MaltruantPartIBlockItem(BlockRegistry.MALTRUANT_PARTI_BLOCK.get(), "item.chrono.maltruant_part1_block.tooltip", true));
    public static final RegistryObject<Item> MALTRUANT_PARTII_ITEM = ITEMS.register("maltruant_part2_block",
            () -> new MaltruantPartIIBlockItem(BlockRegistry.MALTRUANT_PARTII_BLOCK.get(), "item.chrono.maltruant_part2_block.tooltip", true));

    // Chronosapien
    public static final RegistryObject<Item> CHRONOSAPIEN_DNA = ITEMS.register("chronosapien_dna",
            () -> new TooltipItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC), "item.chrono.chronosapien_dna.tooltip"));
    /**
     * Both icon entries are plain Item instances with default properties and no tooltip, and
     * nothing in this file gives them behaviour.
     */
    public static final RegistryObject<Item> CHRONOSAPIEN_ICON = ITEMS.register("chronosapien_icon",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> CHRONOSAPIEN_UPGRADE_ICON = ITEMS.register("chronosapien_upgrade_icon",
            () -> new Item(new Item.Properties()));

    // Galvan Compass — no rarity override
    public static final RegistryObject<Item> GALVAN_COMPASS = ITEMS.register("galvan_compass",
            () -> new GalvanCompassItem(new Item.Properties().m_41487_(1), "item.chrono.galvan_compass.tooltip"));

    // Galvan EMP
    public static final RegistryObject<Item> GALVAN_EMP = ITEMS.register("galvan_emp",
            () -> new GalvanEmpItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON), "item.chrono.galvan_emp.tooltip"));

    // Ship Bucket
    public static final RegistryObject<Item> SHIP_BUCKET = ITEMS.register("ship_bucket",
            () -> new ShipBucketItem(new Item.Properties().m_41487_(1)));

    // Time Reborn Device — fire resistant
    public static final RegistryObject<Item> TIME_REBORN_DEVICE = ITEMS.register("time_reborn_device",
            () -> new TimeRebornDevice(new Item.Properties().m_41487_(1).m_41486_(), "item.chrono.time_reborn_device.tooltip"));

    // Music discs — epic rarity
    public static final RegistryObject<Item> DISC_MALTRUANT_P3 = ITEMS.register("disc_maltruant_p3",
            () -> new RecordItem(15, SoundsRegistry.MALTRUANT_BGM_P3,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC), 3860));

    /**
     * Both discs pass 15 as the comparator signal and a length in ticks to RecordItem. At 20 ticks
     * per second, 3420 is 171 seconds here and the P3 disc's 3860 is 193 seconds.
     */
    public static final RegistryObject<Item> DISC_TIMEBEAST = ITEMS.register("disc_timebeast",
            () -> new RecordItem(15, SoundsRegistry.TIMEBEAST_BGM,
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC), 3420));

    /**
     * Call this once with the mod event bus during mod construction. Without it, none of the
     * suppliers above ever runs and every RegistryObject here stays unfilled.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }

    /**
     * Item that keeps one tooltip key string as given and reads it only when a tooltip is built.
     */
    public static class TooltipItem extends Item {
        private final String tooltipKey;

        public TooltipItem(Properties properties, String tooltipKey) {
            super(properties);
            this.tooltipKey = tooltipKey;
        }

        @Override
        public void m_7373_(@Nonnull ItemStack stack, @Nullable Level level, @Nonnull java.util.List<Component> tooltip, @Nonnull TooltipFlag flag) {
            // The key line is added before super runs, so it sits above any lines the base class
            // appends. Component.m_237115_ wraps the key, and the two m_130940_ calls apply GRAY
            // and then ITALIC.
            tooltip.add(Component.m_237115_(this.tooltipKey).m_130940_(ChatFormatting.GRAY).m_130940_(ChatFormatting.ITALIC));
            super.m_7373_(stack, level, tooltip, flag);
        }
    }
}
