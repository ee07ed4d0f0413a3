/*
 * Builds the mod's advancement tree for data generation. generate creates each advancement with
 * the vanilla builder and passes it to the saver under a chrono:main/ id. A child names its parent
 * by the built Advancement object, so parents must be built first; root, killTimeBeast,
 * getCompass, maltruantCollector, getEmp and killMaltruant are kept in locals for this reason.
 * Most leaves are single item-pickup advancements made by addSimpleItemAdvReturn, whose id also
 * forms the translation keys. Every entry uses the challenge frame.
 */
package chrono.world;

import chrono.block.BlockRegistry;
import chrono.entity.EntityRegistry;
import chrono.item.ItemRegistry;
import chrono.item.MaltruantSpawnEggItem;
import chrono.item.TimeBeastSpawnEggItem;

import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.advancements.FrameType;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.KilledTrigger;
import net.minecraft.advancements.critereon.PlayerTrigger;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.common.data.ForgeAdvancementProvider;

public class Advancements implements ForgeAdvancementProvider.AdvancementGenerator {

    /**
     * The root is the only entry with a background texture and with toast, chat announcement and
     * hidden flags all off; every other entry hangs below it.
     */
    @Override
    public void generate(@Nonnull HolderLookup.Provider registries, @Nonnull Consumer<Advancement> saver, @Nonnull ExistingFileHelper existingFileHelper) {

        // 1. ROOT
        Advancement root = Advancement.Builder.m_138353_()
                .m_138358_(new DisplayInfo(new ItemStack(ItemRegistry.TIMECLOCK_GEAR.get()), Component.m_237115_("advancement.chrono.root.title"), Component.m_237115_("advancement.chrono.root.desc"), new ResourceLocation("minecraft:textures/block/deepslate_bricks.png"), FrameType.CHALLENGE, false, false, false))
                .m_138386_("tick", PlayerTrigger.TriggerInstance.m_272050_())
                .m_138389_(saver, "chrono:main/root");

        // 2. BRANCH: TIME BEAST
        Advancement killTimeBeast = Advancement.Builder.m_138353_().m_138398_(root)
                .m_138371_(TimeBeastSpawnEggItem.TIME_BEAST_SPAWN_EGG.get(), Component.m_237115_("advancement.chrono.kill_timebeast.title"), Component.m_237115_("advancement.chrono.kill_timebeast.desc"), null, FrameType.CHALLENGE, true, true, false)
                .m_138386_("killed_timebeast", KilledTrigger.TriggerInstance.m_48134_(EntityPredicate.Builder.m_36633_().m_36636_(EntityRegistry.TIME_BEAST.get())))
                .m_138389_(saver, "chrono:main/kill_timebeast");

        // Both leaves sit under the Time Beast kill, e.g. get_dna is saved as chrono:main/get_dna
        // with keys advancement.chrono.get_dna.title and .desc.
        addSimpleItemAdv(saver, killTimeBeast, ItemRegistry.CHRONOSAPIEN_DNA.get(), "get_dna");
        addSimpleItemAdv(saver, killTimeBeast, ItemRegistry.DISC_TIMEBEAST.get(), "disc_timebeast");

        // Reuses the spawn egg icon and is granted by obtaining the egg itself; it is the only
        // entry whose last display flag, hidden, is true, so it stays out of view until earned.
        Advancement.Builder.m_138353_().m_138398_(killTimeBeast)
                .m_138371_(TimeBeastSpawnEggItem.TIME_BEAST_SPAWN_EGG.get(), Component.m_237115_("advancement.chrono.lucky_timebeast.title"), Component.m_237115_("advancement.chrono.lucky_timebeast.desc"), null, FrameType.CHALLENGE, true, true, true)
                .m_138386_("has_egg", InventoryChangeTrigger.TriggerInstance.m_43199_(TimeBeastSpawnEggItem.TIME_BEAST_SPAWN_EGG.get()))
                .m_138389_(saver, "chrono:main/lucky_timebeast");

        // 3. BRANCH: MALTRUANT
        Advancement getCompass = addSimpleItemAdvReturn(saver, root, ItemRegistry.GALVAN_COMPASS.get(), "get_compass");

        // No requirements are set, so the builder's default demands every criterion; the
        // advancement completes only once all five parts have each been in the inventory, and the
        // criterion names only label progress.
        Advancement maltruantCollector = Advancement.Builder.m_138353_().m_138398_(getCompass)
                .m_138371_(ItemRegistry.MALTRUANT_KEY_ITEM.get(), Component.m_237115_("advancement.chrono.maltruant_parts.title"), Component.m_237115_("advancement.chrono.maltruant_parts.desc"), null, FrameType.CHALLENGE, true, true, false)
                .m_138386_("part_key", InventoryChangeTrigger.TriggerInstance.m_43199_(ItemRegistry.MALTRUANT_KEY_ITEM.get()))
                .m_138386_("part_gear", InventoryChangeTrigger.TriggerInstance.m_43199_(ItemRegistry.MALTRUANT_GEAR_ITEM.get()))
                .m_138386_("part_hex", InventoryChangeTrigger.TriggerInstance.m_43199_(ItemRegistry.MALTRUANT_HEX_ITEM.get()))
                .m_138386_("part1", InventoryChangeTrigger.TriggerInstance.m_43199_(ItemRegistry.MALTRUANT_PARTI_ITEM.get()))
                .m_138386_("part2", InventoryChangeTrigger.TriggerInstance.m_43199_(ItemRegistry.MALTRUANT_PARTII_ITEM.get()))
                .m_138389_(saver, "chrono:main/maltruant_collector");

        // 4. EMP & KILL
        Advancement getEmp = addSimpleItemAdvReturn(saver, maltruantCollector, ItemRegistry.GALVAN_EMP.get(), "get_emp");

        // Chained under the EMP pickup, so in the tree the kill appears only after the parts and
        // the EMP, although the kill criterion itself checks nothing about them.
        Advancement killMaltruant = Advancement.Builder.m_138353_().m_138398_(getEmp)
                .m_138371_(MaltruantSpawnEggItem.MALTRUANT_SPAWN_EGG.get(), Component.m_237115_("advancement.chrono.kill_maltruant.title"), Component.m_237115_("advancement.chrono.kill_maltruant.desc"), null, FrameType.CHALLENGE, true, true, false)
                .m_138386_("killed_maltruant", KilledTrigger.TriggerInstance.m_48134_(EntityPredicate.Builder.m_36633_().m_36636_(EntityRegistry.MALTRUANT.get())))
                .m_138389_(saver, "chrono:main/kill_maltruant");

        // Both rewards hang under the Maltruant kill and follow the same simple pickup pattern.
        addSimpleItemAdv(saver, killMaltruant, BlockRegistry.TIME_BOMB_ITEM.get(), "time_bomb_master");
        addSimpleItemAdv(saver, killMaltruant, ItemRegistry.DISC_MALTRUANT_P3.get(), "disc_maltruant");

        // 5. BRANCH: REBORN DEVICE
        addSimpleItemAdv(saver, root, ItemRegistry.TIME_REBORN_DEVICE.get(), "get_reborn_device");

        // 6. COLLECTION ADVANCEMENTS UNDER THE MALTRUANT COLLECTOR
        Advancement.Builder.m_138353_().m_138398_(maltruantCollector)
                .m_138371_(BlockRegistry.ASH_BLOCK_ITEM.get(), Component.m_237115_("advancement.chrono.get_aged_block.title"), Component.m_237115_("advancement.chrono.get_aged_block.desc"), null, FrameType.CHALLENGE, true, true, false)
                .m_138386_("has_item", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ASH_BLOCK_ITEM.get()))
                .m_138389_(saver, "chrono:main/get_aged_block");

        // Twelve criteria, m1 to m12, one per mural; as with the parts collector, every one of
        // them must be met.
        Advancement.Builder.m_138353_().m_138398_(maltruantCollector)
                .m_138371_(BlockRegistry.ANCIENT_CHRONO_MURAL_I.get(), Component.m_237115_("advancement.chrono.mural_collector.title"), Component.m_237115_("advancement.chrono.mural_collector.desc"), null, FrameType.CHALLENGE, true, true, false)
                .m_138386_("m1", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_I.get())).m_138386_("m2", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_II.get())).m_138386_("m3", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_III.get()))
                .m_138386_("m4", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_IV.get())).m_138386_("m5", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_V.get())).m_138386_("m6", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_VI.get()))
                .m_138386_("m7", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_VII.get())).m_138386_("m8", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_VIII.get())).m_138386_("m9", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_IX.get()))
                .m_138386_("m10", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_X.get())).m_138386_("m11", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_XI.get())).m_138386_("m12", InventoryChangeTrigger.TriggerInstance.m_43199_(BlockRegistry.ANCIENT_CHRONO_MURAL_XII.get()))
                .m_138389_(saver, "chrono:main/mural_collector");
    }

    /**
     * For leaves with no children, discarding the built advancement.
     */
    private void addSimpleItemAdv(Consumer<Advancement> saver, Advancement parent, Item item, String id) {
        addSimpleItemAdvReturn(saver, parent, item, id);
    }

    /**
     * For example id get_emp yields chrono:main/get_emp with title key
     * advancement.chrono.get_emp.title, the item as icon, toast and chat on, not hidden, and a
     * single has_item criterion met when that item enters the inventory.
     */
    private Advancement addSimpleItemAdvReturn(Consumer<Advancement> saver, Advancement parent, Item item, String id) {
        return Advancement.Builder.m_138353_().m_138398_(parent)
                .m_138371_(item, Component.m_237115_("advancement.chrono." + id + ".title"), Component.m_237115_("advancement.chrono." + id + ".desc"), null, FrameType.CHALLENGE, true, true, false)
                .m_138386_("has_item", InventoryChangeTrigger.TriggerInstance.m_43199_(item))
                .m_138389_(saver, "chrono:main/" + id);
    }
}
