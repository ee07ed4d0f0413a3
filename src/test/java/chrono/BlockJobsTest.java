/*
 * Drives a hosted server with text commands through TestHost.run, searches the log text it
 * returns, and then checks world state directly. The checks cover part blocks and their saved
 * slots in KeySavedData, falling protected blocks, part markers, ash blocks, mural facing,
 * held-item lights, the time bomb, saving and loading KeySavedData, and the advancement data run.
 * Every test shares one level and player, so each works in its own x range between 403 and 470,
 * and several take their blocks back and call resetPlayer at the end.
 */
package chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import chrono.block.BlockRegistry;
import chrono.block.MaltruantPartIBlockEntity;
import chrono.block.ProtectedBlockGuard;
import chrono.block.TimeBombEntity;
import chrono.entity.ChronoBlockMarkerEntity;
import chrono.world.KeySavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.registries.ForgeRegistries;
import standin.host.DataRun;

/** Blocks (BLK-1..7), dynamic lights (SRV-15), KeySavedData (SRV-17) and the advancement data run (SRV-18). */
class BlockJobsTest {

    private static ServerLevel level() { return TestHost.host().level(); }

    private static ServerPlayer player() { return TestHost.host().player(); }

    /**
     * Returns the registry key text of the block found at x, y, z, so assertions can compare it
     * with ids such as minecraft:air.
     */
    private static String block(int x, int y, int z) {
        return ForgeRegistries.BLOCKS.getKey(level().m_8055_(new BlockPos(x, y, z)).m_60734_()).toString();
    }

    /**
     * Clears both hands and every entry of f_35974_, moves the player back to 0, 64, 0, sets
     * velocity to Vec3.f_82478_, turns sneaking off and runs one tick; tests count items with
     * holding and rely on what the player holds, so leftovers from an earlier test would change
     * their results.
     */
    private static void resetPlayer() {
        ServerPlayer p = player();
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        for (int i = 0; i < p.m_150109_().f_35974_.size(); i++) p.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
        p.m_7678_(0, 64, 0, 0.0F, 0.0F);
        p.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        TestHost.run("sneak off", "tick 1");
    }

    /**
     * Adds up stack sizes across f_35974_ for stacks whose item key matches, so two matching
     * stacks of 1 give 2, and no match gives 0.
     */
    private static int holding(String item) {
        int n = 0;
        for (ItemStack s : player().m_150109_().f_35974_) {
            if (!s.m_41619_() && ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString().equals(item)) n += s.m_41613_();
        }
        return n;
    }

    /**
     * The filter accepts every entity, so the list holds all ChronoBlockMarkerEntity instances
     * found in the box built from pos.
     */
    private static List<ChronoBlockMarkerEntity> markersAt(BlockPos pos) {
        return level().m_6443_(ChronoBlockMarkerEntity.class, new AABB(pos).m_82400_(0.5), e -> true);
    }

    @Test
    void keyBlockRecordsSlotTwoAndUseGivesItBack() {
        resetPlayer();
        BlockPos pos = new BlockPos(403, 64, 3);
        // Placing the block fills slot 2 and broadcasts SyncKeyPositionsPacket to every player,
        // and the locate command then reports the stored position.
        String placed = TestHost.run("/setblock 403 64 3 chrono:maltruant_key_block", "/chrono locate key");
        assertTrue(placed.contains("S->C SyncKeyPositionsPacket to ALL [Player]"), placed);
        assertTrue(placed.contains("Maltruant Key: 403, 64, 3"), placed);

        // Breaking instead of using: the block stays and keeps its slot.
        String broke = TestHost.run("break 403 64 3");
        // In survival mode the break is refused, and the log says so with the word unbreakable.
        assertTrue(broke.contains("unbreakable"), broke);
        assertEquals(pos, KeySavedData.get(level()).getSlot(2));

        // Using the block takes it back: the cell turns to air, slot 2 empties, positions are sent
        // again, and the item goes into the inventory.
        String used = TestHost.run("useon 403 64 3", "/chrono locate key");
        assertTrue(used.contains("SyncKeyPositionsPacket to ALL"), used);
        assertTrue(used.contains("Maltruant Key: not placed"), used);
        assertEquals("minecraft:air", block(403, 64, 3));
        assertNull(KeySavedData.get(level()).getSlot(2));
        // Exactly one is expected because resetPlayer emptied the inventory at the start, so this
        // item can only come from the use.
        assertEquals(1, holding("chrono:maltruant_key_block"));

        // Only a creative player breaks it, which releases the slot too.
        TestHost.run("/setblock 403 64 3 chrono:maltruant_key_block", "/gamemode creative");
        assertTrue(TestHost.run("break 403 64 3", "/gamemode survival").contains("broken, now minecraft:air"));
        assertNull(KeySavedData.get(level()).getSlot(2));
        resetPlayer();
    }

    @Test
    void eachPartBlockTakesItsOwnSlot() {
        // The array index is the slot number, with part1 at 0, part2 at 1, key at 2, gear at 3 and
        // hex at 4, so the block at x = 405 + slot must fill that same slot.
        String[] blocks = {"maltruant_part1_block", "maltruant_part2_block", "maltruant_key_block", "maltruant_gear_block", "maltruant_hex_block"};
        for (int slot = 0; slot < blocks.length; slot++) {
            TestHost.run("/setblock " + (405 + slot) + " 64 5 chrono:" + blocks[slot]);
            assertEquals(new BlockPos(405 + slot, 64, 5), KeySavedData.get(level()).getSlot(slot), blocks[slot]);
        }
        // The second pass uses every block, leaving all five slots empty for later tests.
        for (int slot = 0; slot < blocks.length; slot++) {
            TestHost.run("useon " + (405 + slot) + " 64 5");
            assertNull(KeySavedData.get(level()).getSlot(slot), blocks[slot]);
        }
        resetPlayer();
    }

    @Test
    void protectedBlocksFallWithTheirData() {
        // The gear falls and its slot follows it to where it lands.
        TestHost.run("/setblock 412 70 3 chrono:maltruant_gear_block", "tick 3");
        assertEquals("minecraft:air", block(412, 70, 3));
        TestHost.run("tick 40");
        assertEquals("chrono:maltruant_gear_block", block(412, 64, 3));
        assertEquals(new BlockPos(412, 64, 3), KeySavedData.get(level()).getSlot(3));

        // A bomb falls carrying its block-entity state.
        TestHost.run("/setblock 414 70 3 chrono:chronosapien_time_bomb");
        ((TimeBombEntity) level().m_7702_(new BlockPos(414, 70, 3))).isBroken = true;
        // isBroken was set by hand while the bomb was still at y 70, so reading it back at y 64
        // after 45 ticks shows the landed block entity kept that state.
        TestHost.run("tick 45");
        assertTrue(((TimeBombEntity) level().m_7702_(new BlockPos(414, 64, 3))).isBroken);

        // Resting on stone it does not fall.
        TestHost.run("/setblock 416 64 3 chrono:chronosapien_time_bomb", "tick 10");
        // The same block placed at y 64, the row where the falling blocks landed, is still there
        // after 10 ticks.
        assertEquals("chrono:chronosapien_time_bomb", block(416, 64, 3));
        TestHost.run("useon 412 64 3");
        assertNull(KeySavedData.get(level()).getSlot(3));
        // Both bombs are cleared directly through ProtectedBlockGuard.removeBlockInternal rather
        // than by a command.
        ProtectedBlockGuard.removeBlockInternal(level(), new BlockPos(414, 64, 3), false);
        ProtectedBlockGuard.removeBlockInternal(level(), new BlockPos(416, 64, 3), false);
        resetPlayer();
    }

    @Test
    void partBlockEntityKeepsOneMarker() {
        BlockPos pos = new BlockPos(420, 64, 3);
        TestHost.run("/setblock 420 64 3 chrono:maltruant_part1_block");
        List<ChronoBlockMarkerEntity> markers = markersAt(pos);
        // Placing the block creates exactly one marker, and it is of the part1 marker type.
        assertEquals(1, markers.size());
        assertEquals("chrono:maltruant_part1_marker", ForgeRegistries.ENTITY_TYPES.getKey(markers.get(0).m_6095_()).toString());
        // Loading the block entity again (a chunk reload) adds no second marker.
        ((MaltruantPartIBlockEntity) level().m_7702_(pos)).onLoad();
        assertEquals(1, markersAt(pos).size());
        // Taking the block back and running one tick removes its marker as well.
        TestHost.run("useon 420 64 3", "tick 1");
        assertTrue(markersAt(pos).isEmpty());
        resetPlayer();
    }

    @Test
    void ashRemovesItselfAfterThreeToFiveSeconds() {
        // The ash is still there 59 ticks in and gone 42 ticks later, 101 in total; at 20 ticks a
        // second, that brackets removal between 60 and 100 ticks, or three to five seconds.
        TestHost.run("/setblock 430 64 3 chrono:ash_block", "tick 59");
        assertEquals("chrono:ash_block", block(430, 64, 3));
        TestHost.run("tick 42");
        assertEquals("minecraft:air", block(430, 64, 3));
    }

    @Test
    void aLandedAshStackPlacesOneBlockAndKeepsTheRestOfTheStack() {
        // A stack of 3 ash items is dropped at the centre of cell 432, 64, 3.
        ItemEntity drop = new ItemEntity(level(), 432.5, 64, 3.5, new ItemStack(BlockRegistry.ASH_BLOCK_ITEM.get(), 3));
        level().m_7967_(drop);
        TestHost.run("tick 2");
        assertEquals("chrono:ash_block", block(432, 64, 3));
        // Two ticks later one block fills the cell while the item entity survives with the other 2
        // items.
        assertFalse(drop.m_213877_());
        assertEquals(2, drop.m_32055_().m_41613_());
        // The drop is discarded, and 101 ticks run so the placed ash has timed out before other
        // tests start.
        drop.m_146870_();
        TestHost.run("tick 101");
    }

    @Test
    void muralFacesThePlacer() {
        resetPlayer();
        player().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(BlockRegistry.ANCIENT_CHRONO_MURAL_III.get()));
        player().m_146922_(90.0F); // looking west
        // The mural is used on the block below, so it lands at y 64 and faces east, back toward
        // the player.
        String out = TestHost.run("useon 434 63 3", "block 434 64 3");
        assertTrue(out.contains("chrono:ancient_chrono_mural_iii_block[facing=east]"), out);
        // /setblock takes no placer: the default state faces north.
        assertTrue(TestHost.run("/setblock 435 64 3 chrono:ancient_chrono_mural_iii_block", "block 435 64 3").contains("[facing=north]"));
        resetPlayer();
    }

    @Test
    void compassHolderIsLitAndLightIsCleared() {
        resetPlayer();
        ServerPlayer p = player();
        // Standing at the centre of cell 440, 64, 3 while holding the compass puts the light block
        // into that cell after one tick.
        p.m_7678_(440.5, 64, 3.5, 0.0F, 0.0F);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("chrono", "galvan_compass"))));
        TestHost.run("tick 1");
        assertEquals("chrono:galvan_dynamic_light", block(440, 64, 3));
        // After a move of four blocks, the old cell turns back to air and the new cell gets the
        // light.
        p.m_7678_(444.5, 64, 3.5, 0.0F, 0.0F);
        TestHost.run("tick 1");
        assertEquals("minecraft:air", block(440, 64, 3));
        assertEquals("chrono:galvan_dynamic_light", block(444, 64, 3));
        // A player standing in a filled cell gets the light in the cell above.
        TestHost.run("/setblock 448 64 3 chrono:ancient_chrono_mural_i_block");
        p.m_7678_(448.5, 64, 3.5, 0.0F, 0.0F);
        TestHost.run("tick 1");
        assertEquals("chrono:ancient_chrono_mural_i_block", block(448, 64, 3));
        assertEquals("chrono:galvan_dynamic_light", block(448, 65, 3));
        // DNA gives the dim light; an empty hand clears it.
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("chrono", "chronosapien_dna"))));
        TestHost.run("tick 1");
        assertEquals("chrono:dim_dynamic_light", block(448, 65, 3));
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        TestHost.run("tick 1");
        assertEquals("minecraft:air", block(448, 65, 3));
        resetPlayer();
    }

    @Test
    void timeBombFreezesHostilesThenIsSpent() {
        resetPlayer();
        player().m_7678_(452.5, 64, 3.5, 0.0F, 0.0F);
        TestHost.run("/setblock 454 64 3 chrono:chronosapien_time_bomb", "/summon minecraft:zombie 456 64 3");
        // The use and click 2 together produce a TimeBombActionPacket in the log, and after 20
        // ticks the bomb is active.
        String out = TestHost.run("useon 454 64 3", "click 2", "tick 20");
        assertTrue(out.contains("TimeBombActionPacket"), out);
        TimeBombEntity bomb = (TimeBombEntity) level().m_7702_(new BlockPos(454, 64, 3));
        assertTrue(bomb.isActive);
        // Finds the summoned zombie by its type in a box around its spawn cell; get(0) throws if
        // nothing matches there.
        Entity zombie = level().m_6443_(Entity.class, new AABB(new BlockPos(456, 64, 3)).m_82400_(1.0),
                e -> "minecraft:zombie".equals(String.valueOf(EntityType.m_20613_(e.m_6095_())))).get(0);
        assertTrue(zombie.m_19880_().contains(TimeBombEntity.FREEZE_TAG));
        // Once FIELD_TICKS more ticks pass, the bomb is spent and the zombie has lost FREEZE_TAG.
        TestHost.run("tick " + TimeBombEntity.FIELD_TICKS);
        assertTrue(bomb.isBroken);
        assertFalse(zombie.m_19880_().contains(TimeBombEntity.FREEZE_TAG));
        // The zombie and the bomb are removed so later tests start without them.
        zombie.m_146870_();
        ProtectedBlockGuard.removeBlockInternal(level(), new BlockPos(454, 64, 3), false);
        resetPlayer();
    }

    @Test
    void keySavedDataIsKeptPerLevelAndSurvivesSaving() {
        ServerLevel level = level();
        KeySavedData data = KeySavedData.get(level);
        // Repeated get calls on one level return the same instance, while a second level with its
        // own key gets a different one.
        assertSame(data, KeySavedData.get(level));
        ServerLevel other = new ServerLevel(TestHost.host().server(), ResourceKey.m_135785_(
                net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation("chrono", "blocks_test_other")));
        assertNotSame(data, KeySavedData.get(other));

        TestHost.run("/setblock 470 64 3 chrono:maltruant_hex_block");
        // Slot 4 comes from placing the hex block; its triggered flag and crash-site value 42 are
        // set by hand before the round trip.
        data.setSlotTriggered(4, true);
        data.markCrashSiteProcessed(42L);
        // The tag returned by m_7176_ for an empty CompoundTag is fed to load, which must bring
        // back slot 4, its flag and crash site 42, while slot 5 stays null.
        KeySavedData loaded = KeySavedData.load(data.m_7176_(new CompoundTag()));
        assertEquals(new BlockPos(470, 64, 3), loaded.getSlot(4));
        assertTrue(loaded.isSlotTriggered(4));
        assertTrue(loaded.isCrashSiteProcessed(42L));
        assertNull(loaded.getSlot(5));
        // Out-of-range indices: flags are ignored, slots throw.
        data.setSlotTriggered(7, true);
        assertFalse(data.isSlotTriggered(7));
        // Slot 5 reads as null but slot 6 throws, so this data holds six slots, numbered 0 to 5.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> data.getSlot(6));
        // Clearing the flag and taking the hex block back leaves slot 4 free for later tests.
        data.setSlotTriggered(4, false);
        TestHost.run("useon 470 64 3");
        resetPlayer();
    }

    @Test
    void dataRunWritesTheFourteenAdvancements(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The run writes into the temporary folder and logs to an in-memory stream, and that log
        // text becomes the failure message if the count is wrong.
        DataRun.run(TestHost.host().modBus(), dir, new PrintStream(log, true, StandardCharsets.UTF_8));
        Path main = dir.resolve("data/chrono/advancements/main");
        try (Stream<Path> files = Files.list(main)) {
            assertEquals(14, files.count(), log.toString(StandardCharsets.UTF_8));
        }
        // The collector advancement must name get_compass as its parent and mention the hex block.
        String collector = Files.readString(main.resolve("maltruant_collector.json"));
        assertTrue(collector.contains("\"parent\": \"chrono:main/get_compass\""), collector);
        assertTrue(collector.contains("chrono:maltruant_hex_block"), collector);

        // A data run without server data adds no provider.
        DataGenerator gen = new DataGenerator(dir.resolve("client"));
        // An empty lookup provider is enough here, since the event must end with no provider added
        // to the generator.
        CompletableFuture<HolderLookup.Provider> lookup = CompletableFuture.completedFuture(new HolderLookup.Provider() { });
        TestHost.host().modBus().post(new GatherDataEvent(gen, new ExistingFileHelper(), lookup, false));
        assertTrue(gen.getProvidersView().isEmpty());
    }
}
