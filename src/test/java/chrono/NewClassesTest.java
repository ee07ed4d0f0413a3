/*
 * Drives the mod's /chrono commands and the galvan compass through the shared TestHost console,
 * checking both the printed replies and the world state they leave. The commands covered are
 * setGray (tint taken from the chrono_r/g/b scores), grayFade and grayblock (timed block removal),
 * locate, playSoundFollow and maltruantPartIBeamHit. Each test works at its own coordinates in the
 * one world that every test class shares. cleanUp runs after every test, even a failed one. It
 * calls m_146870_ on each entity tagged newjob, puts the player back at 0, 64, 0 and resets the
 * client tint to 1, 1, 1, 1, so later tests start from the same player position and tint.
 */
package chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.event.ClientShaderHandler;
import chrono.event.ServerEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The classes written for issue 3 (commands, ServerEvents, network, eggs, time bomb), in x 250..299, z 0..50. */
class NewClassesTest {
    /**
     * TestHost builds the host once per run, so every test here and in the other classes works
     * with the same player and level.
     */
    private static ServerPlayer player() { return TestHost.host().player(); }
    private static ServerLevel level() { return TestHost.host().level(); }

    /**
     * Registry name of the block at x, y, z as text, e.g. minecraft:stone; String.valueOf gives
     * "null" for a null key instead of throwing.
     */
    private static String block(int x, int y, int z) {
        return String.valueOf(ForgeRegistries.BLOCKS.getKey(level().m_8055_(new BlockPos(x, y, z)).m_60734_()));
    }

    @AfterEach
    void cleanUp() {
        // Only entities carrying the newjob tag are handled, so mobs that other test classes leave
        // behind are not touched.
        for (Entity e : level().m_8583_()) if (e.m_19880_().contains("newjob")) e.m_146870_();
        player().m_7678_(0, 64, 0, 0, 0);
        // Resetting the tint here keeps a failed setGray test from leaving the client gray for
        // later tests.
        ClientShaderHandler.setGray(1, 1, 1, 1);
    }

    @Test
    void setGrayTintsTheScreenFromTheChronoScores() {
        Scoreboard board = player().m_36329_();
        // Scores 50, 25 and 100 come back as tint targets 0.5, 0.25 and 1.0, i.e. each score
        // divided by 100.
        int[] values = {50, 25, 100};
        String[] names = {"chrono_r", "chrono_g", "chrono_b"};
        for (int i = 0; i < 3; i++) {
            Objective o = board.m_83477_(names[i]);
            // Objectives outlive a single test on the shared scoreboard, so one is created only
            // when the lookup returns null.
            if (o == null) o = board.m_83436_(names[i], ObjectiveCriteria.f_83588_, Component.m_237113_(names[i]),
                ObjectiveCriteria.RenderType.INTEGER);
            board.m_83471_(player().m_6302_(), o).m_83402_(values[i]);
        }
        // tick 5 lets one glow-sync round trip finish, so its packet appears in this same output.
        String out = TestHost.run("/chrono setGray 0.3", "tick 5");
        assertTrue(out.contains("S->C GrayScalePacket to PLAYER [Player]"), out);
        // The client sends the tint back as the player's glow colour every five ticks.
        assertTrue(out.contains("C->S SyncGlowColorPacket from Player"), out);
        // The green channel of the synced glow colour is 25 / 100 = 0.25.
        assertEquals(0.25F, player().getPersistentData().m_128457_("ChronoGlowColorG"), 1e-6);
        assertEquals(0.3F, ClientShaderHandler.getTargetSaturation(), 1e-6);
        assertEquals(0.5F, ClientShaderHandler.getTargetR(), 1e-6);
        assertEquals(0.25F, ClientShaderHandler.getTargetG(), 1e-6);
        assertEquals(1.0F, ClientShaderHandler.getTargetB(), 1e-6);
        TestHost.run("/chrono setGray 1");
        assertEquals(1.0F, ClientShaderHandler.getTargetSaturation(), 1e-6);

        // The scores are set to 100 so that later runs see a neutral tint; the next checks reject
        // an argument above 1.0 and a missing one.
        for (String n : names) board.m_83471_(player().m_6302_(), board.m_83477_(n)).m_83402_(100);
        assertTrue(TestHost.run("/chrono setGray 2").contains("Float must not be more than 1.0"));
        assertTrue(TestHost.run("/chrono setGray").contains("Unknown command"));
    }

    @Test
    void grayFadeAndGrayblockAreRemovedByTheLevelTick() {
        // The block is still stone after 14 ticks and turns to air at tick 15, which is the 5-tick
        // delay plus the 10-tick fade.
        String out = TestHost.run("/chrono grayFade 250 63 5 10 5", "tick 14");
        assertTrue(out.contains("Gray fade at 250, 63, 5 (1 block(s), 10 t fade, 5 t delay)"), out);
        assertEquals("minecraft:stone", block(250, 63, 5));
        TestHost.run("tick 1");
        assertEquals("minecraft:air", block(250, 63, 5));
        // A fade length of 0 is rejected at parse time, so the command places nothing at 251.
        assertTrue(TestHost.run("/chrono grayFade 251 63 5 0").contains("Integer must not be less than 1"));

        // grayblock given only a position has removed its block within 60 ticks.
        TestHost.run("/chrono grayblock 252 63 5", "tick 60");
        assertEquals("minecraft:air", block(252, 63, 5));
        // Unloading the level drops its pending removals.
        TestHost.run("/chrono grayblock 253 63 5");
        // The unload event is posted by hand for the level that keeps ticking; without it the next
        // 60 ticks would clear 253 as they cleared 252.
        ServerEvents.onLevelUnload(new LevelEvent.Unload(level()));
        TestHost.run("tick 60");
        assertEquals("minecraft:stone", block(253, 63, 5));
        // Puts stone back at 250 to 252; 253 is still stone after the unload.
        for (int x = 250; x <= 252; x++) level().m_7731_(new BlockPos(x, 63, 5), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("stone")).m_49966_(), 3);
    }

    @Test
    void locateReportsPlacedPartsAndSyncsTheCompass() {
        // The player then stands 10 blocks from the block centre: from 260.5, 64, 20.5 to 260.5,
        // 64, 10.5.
        TestHost.run("/setblock 260 64 10 chrono:maltruant_part2_block");
        player().m_7678_(260.5, 64, 20.5, 0, 0);
        String out = TestHost.run("/chrono locate part2");
        assertTrue(out.contains("Maltruant Part II: 260, 64, 10 (10 blocks)"), out);
        assertTrue(out.contains("SyncKeyPositionsPacket to PLAYER"), out);
        // With no argument locate reports the altar, and an unknown part name fails as an
        // incorrect argument.
        assertTrue(TestHost.run("/chrono locate").contains("Maltruant Altar: "));
        assertTrue(TestHost.run("/chrono locate nowhere").contains("Incorrect argument"));
        TestHost.run("/setblock 260 64 10 minecraft:air");
    }

    @Test
    void playSoundFollowAndPartIBeamHitReachTheirTargets() {
        // Other test classes leave zombies about: tag only the one summoned here.
        String summoned = TestHost.run("/summon minecraft:zombie 270 64 5");
        // Pulls the id out of the summon reply, e.g. "... (id 42) ..." gives 42; (?s) lets .*
        // match across line breaks.
        int id = Integer.parseInt(summoned.replaceAll("(?s).*\\(id (\\d+)\\).*", "$1"));
        TestHost.host().level().m_6815_(id).m_20049_("newjob");
        // The last float may be at most 2.0, as the second call shows, and a selector matching
        // nobody reports that no entity was found.
        String out = TestHost.run("/chrono playSoundFollow chrono:ping hostile @e[tag=newjob] 0.5 1.5");
        assertTrue(out.contains("Playing sound chrono:ping on 1 entity(ies)"), out);
        assertTrue(TestHost.run("/chrono playSoundFollow chrono:ping master @s 0.5 3")
            .contains("Float must not be more than 2.0"));
        assertTrue(TestHost.run("/chrono playSoundFollow chrono:ping master @e[tag=nobody]").contains("No entity was found"));

        // The listing must show the three effects that the hit at the zombie's position applies.
        out = TestHost.run("/chrono maltruantPartIBeamHit entity 270.5 64.5 5.5", "entities");
        assertTrue(out.contains("effects [mining_fatigue 2/60, slowness 3/60, weakness 1/60]"), out);
        assertTrue(TestHost.run("/chrono maltruantPartIBeamHit").contains("Unknown command"));
    }

    @Test
    void compassOreScanReportsOrePlacedNearby() {
        // tick 80 after the give lets the compass cooldown run out before the first use, which
        // finds nothing and starts the cooldown again.
        player().m_7678_(280.5, 64, 30.5, 0, 0);
        TestHost.run("/give @s chrono:galvan_compass", "tick 80");
        assertTrue(TestHost.run("use").contains("No ores detected within 12 blocks."));
        TestHost.run("/setblock 283 63 30 minecraft:diamond_ore", "/setblock 285 60 33 minecraft:iron_ore");
        // Within the 80-tick cooldown nothing is scanned.
        assertFalse(TestHost.run("use").contains("Detected"));
        String out = TestHost.run("tick 80", "use");
        // Diamond ore is about 3 blocks from the player, iron ore about 6 to 7, so diamond is
        // named nearest and rounded to 3 m.
        assertTrue(out.contains("Detected 2 ore block(s) within 12 blocks. Nearest: block.minecraft.diamond_ore (3 m)"), out);
        assertTrue(out.contains("1 x block.minecraft.iron_ore [minecraft:iron_ore]"), out);
        player().m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }
}
