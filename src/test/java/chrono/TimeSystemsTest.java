/*
 * Exercises the mod's time systems through the shared host. The FreezeTime tag must fill and empty
 * ChronoTickrate's server and client freeze sets, and its outline must come and go.
 * BlockBornEntityTracker must treat consumed blocks as a source only under set conditions, and
 * rollbackBeamEntityHit has an iron golem fallback. rewindTime must move back only mobs near a
 * player, revive a killed mob while taking back its drops, and undo a thrown item or a pickup.
 * summon tags each entity it creates timejob. cleanUp handles only those entities, empties the
 * first nine slots of f_35974_, runs one tick and returns the player to 0, 64, 0. rewindAfter
 * places the player, waits until f_19797_ reaches 80, runs the given lines and then starts
 * rewindTime 1.
 */
package chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.time.BlockBornEntityTracker;
import chrono.time.ChronoTickrate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Time systems of issue 8 (TIME-1, TIME-7, TIME-10, SRV-16), worked in x 200..249, z 0..50. */
class TimeSystemsTest {
    /**
     * Captures the number inside "(id N)" in a summon reply.
     */
    private static final Pattern SUMMONED = Pattern.compile("\\(id (\\d+)\\)");

    private static ServerPlayer player() { return TestHost.host().player(); }
    private static ServerLevel level() { return TestHost.host().level(); }

    /**
     * Fails the test when the reply carries no id; the cast throws for an entity type that is not
     * living.
     */
    private static LivingEntity summon(String type, String pos) {
        Matcher m = SUMMONED.matcher(TestHost.run("/summon " + type + " " + pos));
        assertTrue(m.find(), "summon " + type);
        Entity e = level().m_6815_(Integer.parseInt(m.group(1)));
        e.m_20049_("timejob");
        return (LivingEntity) e;
    }

    private static String block(int x, int y, int z) {
        return String.valueOf(ForgeRegistries.BLOCKS.getKey(level().m_8055_(new BlockPos(x, y, z)).m_60734_()));
    }

    /**
     * Matching on the id followed by a space keeps id 1 from matching the line for 12; an absent
     * id gives "", so later contains checks are false.
     */
    private static String entityLine(String listing, int id) {
        for (String line : listing.split("\n")) if (line.startsWith(id + " ")) return line;
        return "";
    }

    private static void rewindAfter(String... lines) {
        player().m_7678_(215.5, 64, 40.5, 0, 0);
        // Tops f_19797_ up to 80 before anything is recorded, e.g. at 30 it runs tick 50, and at
        // 80 or more it runs nothing.
        if (player().f_19797_ < 80) TestHost.run("tick " + (80 - player().f_19797_));
        TestHost.run(lines);
        TestHost.run("/chrono rewindTime 1");
    }

    @AfterEach
    void cleanUp() {
        for (Entity e : level().m_8583_()) if (e.m_19880_().contains("timejob")) e.m_146870_();
        for (int i = 0; i < 9; i++) player().m_150109_().f_35974_.set(i, ItemStack.f_41583_);
        TestHost.run("tick 1");
        player().m_7678_(0, 64, 0, 0, 0);
    }

    @Test
    void freezeTagHoldsAndOutlinesUntilRemoved() {
        LivingEntity zombie = summon("minecraft:zombie", "205 64 5");
        LivingEntity glowing = summon("minecraft:zombie", "207 64 5");
        glowing.m_146915_(true);
        // One tick after tagging is enough for the sync packet to go out and for both freeze sets
        // to hold the zombie.
        String out = TestHost.run("/tag @e[tag=timejob] add FreezeTime", "tick 1", "entities");
        assertTrue(out.contains("SyncTickratePacket"), out);
        assertTrue(entityLine(out, zombie.m_19879_()).contains("glowing"), out);
        assertTrue(ChronoTickrate.isFreezeTargetServer(zombie.m_20148_()));
        assertTrue(ChronoTickrate.isFreezeTargetClient(zombie.m_20148_()));

        out = TestHost.run("/tag @e[tag=timejob] remove FreezeTime", "tick 1", "entities");
        assertFalse(entityLine(out, zombie.m_19879_()).contains("glowing"), out);
        assertFalse(ChronoTickrate.isFreezeTargetServer(zombie.m_20148_()));
        assertFalse(ChronoTickrate.isFreezeTargetClient(zombie.m_20148_()));
        // A mob that glowed before it was frozen keeps its own glow when released.
        assertTrue(entityLine(out, glowing.m_19879_()).contains("glowing"), out);
    }

    @Test
    void blockBornTrackerNeedsTwoFreshBlocksAndFallsBackForGolems() {
        // One consumed block is not a source; two taken more than 5 ticks earlier are too old.
        BlockBornEntityTracker.recordBlockConsumption(level(), new BlockPos(220, 64, 10),
            Blocks.f_50127_.m_49966_(), Blocks.f_50016_.m_49966_());
        LivingEntity single = summon("minecraft:horse", "220 64 10");
        assertFalse(single.getPersistentData().m_128441_("ChronoBlockBornSource"));
        for (int dz : new int[] {0, 1}) {
            BlockBornEntityTracker.recordBlockConsumption(level(), new BlockPos(224, 64, 10 + dz),
                Blocks.f_50127_.m_49966_(), Blocks.f_50016_.m_49966_());
        }
        // tick 6 puts both records 6 ticks in the past, outside the 5-tick window.
        TestHost.run("tick 6");
        LivingEntity late = summon("minecraft:horse", "224 64 10");
        assertFalse(late.getPersistentData().m_128441_("ChronoBlockBornSource"));

        // A summoned iron golem with no record was never built, so no blocks appear for it.
        player().m_7678_(230.5, 64, 10.5, 0, 0);
        // rollbackBeamEntityHit takes no arguments, so the player is first moved next to the
        // golem.
        LivingEntity summoned = summon("minecraft:iron_golem", "230 64 10");
        TestHost.run("/chrono rollbackBeamEntityHit");
        assertFalse(summoned.m_213877_());
        assertEquals("minecraft:air", block(230, 64, 10));
        summoned.m_146870_();
        // A player-built one with no record gets the vanilla T of iron and a pumpkin back.
        LivingEntity golem = summon("minecraft:iron_golem", "230 64 10");
        // Loading PlayerCreated = true through m_7378_ is the only difference between this golem
        // and the first one.
        CompoundTag built = new CompoundTag();
        built.m_128379_("PlayerCreated", true);
        golem.m_7378_(built);
        TestHost.run("/chrono rollbackBeamEntityHit");
        assertTrue(golem.m_213877_());
        // The restored shape is the vanilla T: iron at 230,64 and along x 229 to 231 at y 65, with
        // the carved pumpkin on top at 230,66.
        assertEquals("minecraft:iron_block", block(230, 64, 10));
        assertEquals("minecraft:iron_block", block(231, 65, 10));
        assertEquals("minecraft:carved_pumpkin", block(230, 66, 10));
        // A golem appearing in the restored area right away is cancelled.
        String out = TestHost.run("/summon minecraft:iron_golem 230 67 10", "entities");
        assertTrue(out.contains("Unable to summon entity"), out);
        assertFalse(out.contains("minecraft:iron_golem at"), out);
        // Resets the five T and pumpkin positions at z 10 so that later runs start clear.
        for (int[] p : new int[][] {{230, 64}, {230, 65}, {229, 65}, {231, 65}, {230, 66}}) {
            level().m_7731_(new BlockPos(p[0], p[1], 10), Blocks.f_50016_.m_49966_(), 3);
        }
    }

    @Test
    void rewindRecordsOnlyWithinSixteenBlocksOfAPlayer() {
        player().m_7678_(240.5, 64, 30.5, 0, 0);
        if (player().f_19797_ < 80) TestHost.run("tick " + (80 - player().f_19797_));
        LivingEntity near = summon("minecraft:zombie", "250 64 30");
        LivingEntity far = summon("minecraft:zombie", "240 64 50");
        TestHost.run("tick 10");
        near.m_7678_(252.5, 64, 30.5, 0, 0);
        far.m_7678_(242.5, 64, 50.5, 0, 0);
        TestHost.run("tick 10", "/chrono rewindTime 1", "tick 25");
        // near started 10 blocks from the player and was recorded, so it returns from 252.5 to
        // 250.5; far started 20 blocks away and was never recorded, so it stays at 242.5.
        assertEquals(250.5, near.m_20185_(), 1e-6);
        assertEquals(242.5, far.m_20185_(), 1e-6);
    }

    @Test
    void rewindTakesBackTheDropsOfTheMobItBringsBack() {
        player().m_7678_(215.5, 64, 45.5, 0, 0);
        if (player().f_19797_ < 80) TestHost.run("tick " + (80 - player().f_19797_));
        LivingEntity golem = summon("minecraft:iron_golem", "217 64 45");
        // Five ticks of recording happen before the kill, so the rewind has a living state of the
        // golem to restore.
        String out = TestHost.run("tick 5", "/kill @e[tag=timejob]", "entities");
        assertTrue(out.contains("minecraft:iron_ingot"), out);
        out = TestHost.run("/chrono rewindTime 2", "tick 50", "entities");
        assertTrue(golem.m_6084_(), out);
        assertFalse(out.contains("minecraft:iron_ingot"), out);
    }

    @Test
    void rewindTakesBackAThrownItem() {
        // After the rewind and 25 more ticks the stick is back in slot 0 and no loose stick entity
        // remains.
        rewindAfter("/give @s minecraft:stick", "drop", "tick 2");
        String out = TestHost.run("tick 25", "entities", "inventory");
        assertTrue(out.contains("slot 0 (selected): 1 minecraft:stick") && !out.contains("item 1 minecraft:stick"), out);
    }

    @Test
    void undoingAPickupTakesBackTheSameStackNotATaggedOne() {
        // The stack in slot 0 carries an Owner tag while the loose copy has none, so after pickup
        // the plain item sits in slot 1, and the undo must empty slot 1 rather than shrink slot 0.
        ItemStack tagged = new ItemStack(Items.f_42398_);
        tagged.m_41784_().m_128359_("Owner", "me");
        player().m_150109_().f_35974_.set(0, tagged);
        level().m_7967_(new ItemEntity(level(), 300.5, 64, 40.5, new ItemStack(Items.f_42398_)));
        rewindAfter("/tp 300.5 64 40.5", "tick 2");
        assertEquals(1, player().m_150109_().f_35974_.get(1).m_41613_());
        TestHost.run("tick 25");
        assertEquals(1, player().m_150109_().f_35974_.get(0).m_41613_());
        assertTrue(player().m_150109_().f_35974_.get(1).m_41619_());
    }

    @Test
    void noPickupDuringARewind() {
        // With no lines the rewind starts at once, so the item dropped at the player's feet during
        // it must stay on the ground.
        rewindAfter();
        level().m_7967_(new ItemEntity(level(), 215.5, 64, 40.5, new ItemStack(Items.f_42398_)));
        TestHost.run("tick 2");
        assertTrue(player().m_150109_().f_35974_.get(0).m_41619_());
        TestHost.run("tick 25");
    }
}
