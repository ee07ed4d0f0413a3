/*
 * Checks the client side of the mod in two parts. The first is what start-up registers for
 * drawing. The second is how packets and screens sent during play change client-side static state:
 * saturation, camera shake, tickrate, compass lock and hidden blocks. Each test types commands
 * through TestHost.run and then reads both the printed log and static getters on the client
 * classes. That state outlives a single test, so several tests end by putting blocks, positions or
 * effects back.
 */
package chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.entity.render.GrayBlockEffect;
import chrono.event.CameraShakeHandler;
import chrono.event.ClientShaderHandler;
import chrono.item.ItemRegistry;
import chrono.time.ChronoTickrate;
import chrono.world.KeyLocationManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Issue 6 and jobs.md section 7: client set-up and the client jobs that change client state. */
class ClientJobsTest {

    /**
     * Counts literal, non-overlapping matches of part. Limit -1 keeps trailing empty pieces, so a
     * text that ends with part still counts that last match.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void startBuildsRenderersParticleProvidersAndBossBarOverlay() {
        String boot = TestHost.bootLog();
        // 13 renderers, one per chrono entity type counted in BootTest. The falling_block renderer
        // is listed under minecraft, so it is not in this count.
        assertEquals(13, count(boot, "[client] renderer chrono:"), boot);
        assertTrue(boot.contains("[client] renderer minecraft:falling_block -> ChronoFallingBlockRenderer"), boot);
        assertTrue(boot.contains("[client] renderer chrono:kirara_hoshi -> KiraraHoshiRenderer"), boot);
        assertEquals(6, count(boot, "[client] block entity renderer chrono:"), boot);
        assertTrue(boot.contains("block entity renderer chrono:chronosapien_time_bomb -> TimeBombRenderer"), boot);
        assertEquals(5, count(boot, "[client] particle provider chrono:"), boot);
        assertTrue(boot.contains("[client] gui overlay chrono:chrono_bossbars (above minecraft:boss_event_progress) -> ChronoBossBarOverlay"), boot);
        assertFalse(boot.contains("FAILED"), boot);
    }

    @Test
    void grayScalePacketFadesClientSaturationAndLoadsThePostEffect() {
        // inspect prints the values of ClientShaderHandler's getters, which the string check below
        // reads.
        String out = TestHost.run("/chrono setGray 0.4", "tick 5", "inspect chrono.event.ClientShaderHandler");
        assertTrue(out.contains("S->C GrayScalePacket to PLAYER [Player]"), out);
        // Each client tick covers 20% of the gap: 1 -> 0.4 + 0.6 * 0.8^5.
        assertEquals(0.4F + 0.6F * (float) Math.pow(0.8, 5), ClientShaderHandler.getCurrentSaturation(), 1e-3);
        assertTrue(out.contains("getCurrentSaturation=0.59") && out.contains("getTargetSaturation=0.4000"), out);
        // While the screen is gray, the post effect held by f_91063_ must be the gray.json shader.
        assertEquals("chrono:shaders/post/gray.json", Minecraft.m_91087_().f_91063_.m_109149_().m_110022_());

        // Over 40 ticks the remaining gap of about 0.40 shrinks by 0.8^40, to roughly 0.00005,
        // well inside the 0.001 tolerance.
        TestHost.run("/chrono setGray 1", "tick 40");
        // Client ticks stop fading within 0.001 of the target (only rendered frames snap it), which counts as full colour.
        assertEquals(1.0F, ClientShaderHandler.getCurrentSaturation(), 1e-3);
        assertFalse(ClientShaderHandler.hasActiveGrayEffect());
        assertNull(Minecraft.m_91087_().f_91063_.m_109149_(), "back at full colour the effect is unloaded");
    }

    @Test
    void timeBombScreenChoosesAModeAndActivatesTheBombOnTheServer() {
        // Places the bomb, stands two blocks away, uses it to open the screen, lists the widgets,
        // clicks widget 1 and then prints the block entity.
        String out = TestHost.run("/setblock 802 64 2 chrono:chronosapien_time_bomb", "/tp 802 64 4", "useon 802 64 2", "screen", "click 1",
                "block 802 64 2");
        assertTrue(out.contains("[client] screen chrono.gui.TimeBombScreen: 6 widget(s)"), out);
        assertTrue(out.contains("1. TimeBombButton tooltip \"Friendly\""), out);
        assertTrue(out.contains("[packet] chrono:main C->S TimeBombActionPacket from Player\n[client] screen closed"), out);
        // mode 1 is the Friendly button clicked as widget 1, and isActive turns 1 once the server
        // handles the packet.
        assertTrue(out.contains("block 802 64 2: chrono:chronosapien_time_bomb with block entity chrono.block.TimeBombEntity {isBroken:0,isActive:1,activeTicks:0,mode:1,"), out);
        // The bomb is removed so later tests in the shared world do not meet an active one.
        TestHost.run("/setblock 802 64 2 air");
    }

    @Test
    void timeBombRefusesAnEmptyFilterAndAnOutOfReachPlayer() {
        // Custom filter with nothing typed: ENTER keeps the screen open and nothing is sent.
        String out = TestHost.run("/setblock 806 64 2 chrono:chronosapien_time_bomb", "/tp 806 64 4", "useon 806 64 2", "click 5",
                "key ENTER", "screen", "block 806 64 2");
        assertFalse(out.contains("TimeBombActionPacket"), out);
        assertTrue(out.contains("2 widget(s) (+6 hidden)") && out.contains("1. EditBox text \"\""), out);
        assertTrue(out.contains("isActive:0"), out);
        // Typed filter, but the player has walked away before confirming: the server's reach check refuses it.
        out = TestHost.run("type minecraft:zombie", "/tp 806 64 20", "click 2", "block 806 64 2");
        assertTrue(out.contains("C->S TimeBombActionPacket"), out);
        assertTrue(out.contains("isActive:0,activeTicks:0,mode:0"), out);
        // Back in reach, the same filter activates mode 5.
        out = TestHost.run("/tp 806 64 4", "useon 806 64 2", "click 5", "type minecraft:zombie", "click 2", "block 806 64 2");
        assertTrue(out.contains("isActive:1,activeTicks:0,mode:5,filter:\"minecraft:zombie\""), out);
        TestHost.run("/setblock 806 64 2 air", "/tp 0 64 0");
    }

    @Test
    void impactShakesTheCameraForItsDuration() {
        // The impact is 16 blocks above the player and 2 to the side, close enough for both NEAR
        // packets to reach them.
        String out = TestHost.run("/tp 810 64 10", "/chrono specialBeamImpact red 812 80 10");
        assertTrue(out.contains("S->C CameraShakePacket to NEAR [Player]") && out.contains("S->C ChronoImpactPulsePacket to NEAR [Player]"), out);
        assertTrue(CameraShakeHandler.isActive());
        // Worked: the shake is still active after 29 ticks and gone after the 30th, so it lasts 30
        // ticks from the impact.
        TestHost.run("tick 29");
        assertTrue(CameraShakeHandler.isActive());
        TestHost.run("tick 1", "/tp 0 64 0");
        assertFalse(CameraShakeHandler.isActive());
    }

    @Test
    void tickrateAndPauseReachTheClientState() {
        // The client values arrive in SyncTickratePacket. The field centre is the player's spot
        // after /tp, 815.5 and 30.5, and the radius is 32, as the chat line reports.
        TestHost.run("/tp 815 64 30", "/chrono settickrate 0.5");
        assertEquals(0.5F, ChronoTickrate.getClientTickrate());
        assertEquals(new Vec3(815.5, 64.0, 30.5), ChronoTickrate.getClientFieldCenter());
        assertEquals(32.0, ChronoTickrate.getClientFieldRadius());
        TestHost.run("/chrono pausetime true");
        assertTrue(ChronoTickrate.isClientPaused());
        // Undoes both the pause and the rate, and the client copy must follow: unpaused and back
        // at 1.
        String out = TestHost.run("/chrono pausetime false", "/chrono settickrate 1", "/tp 0 64 0");
        assertTrue(out.contains("S->C SyncTickratePacket to PLAYER [Player]"), out);
        assertFalse(ChronoTickrate.isClientPaused());
        assertEquals(1.0F, ChronoTickrate.getClientTickrate());
    }

    @Test
    void placedPartReachesTheCompassWhichNamesItWhileSneaking() {
        // Placing the part block syncs key positions to all players. Holding the compass while
        // sneaking names the locked part on the action bar after one tick.
        String out = TestHost.run("/tp 820 64 30", "/setblock 824 64 36 chrono:maltruant_part1_block", "wear mainhand chrono:galvan_compass",
                "sneak on", "tick 1");
        assertTrue(out.contains("S->C SyncKeyPositionsPacket to ALL [Player]"), out);
        assertEquals(new BlockPos(824, 64, 36), KeyLocationManager.getLocked());
        assertTrue(out.contains("[client actionbar] Located : §4Maltruant Part I§f"), out);
        // The needle: the registered "angle" property, for the stack in the client player's hand.
        Minecraft mc = Minecraft.m_91087_();
        // Takes the compass's registered "angle" function and calls m_141951_ with the held stack,
        // the client level, the client player and 0.
        float angle = ItemProperties.standinRegistered().get(ItemRegistry.GALVAN_COMPASS.get()).get(new ResourceLocation("angle"))
                .m_141951_(mc.f_91074_.m_21205_(), mc.f_91073_, mc.f_91074_, 0);
        // Worked: the part at 824, 36 lies 4 blocks along x and 6 along z from the player at 820,
        // 30. The expected value is atan2(6, 4) / 2π ≈ 0.1564 of a turn.
        assertEquals(Math.atan2(6, 4) / (2 * Math.PI), angle, 1e-4);

        out = TestHost.run("sneak off", "tick 1", "/setblock 824 64 36 air", "wear mainhand air", "/tp 0 64 0");
        // After sneaking stops, the action bar gets an empty line, which clears the name.
        assertTrue(out.contains("[client actionbar] \n"), out);
        assertNull(KeyLocationManager.getLocked());
    }

    @Test
    void grayBlockHidesTheBlockFromChunkRendering() {
        BlockPos pos = new BlockPos(830, 64, 40);
        String out = TestHost.run("/setblock 830 64 40 chrono:ash_block", "/chrono grayblock 830 64 40");
        assertTrue(out.contains("S->C GrayscaleBlockPacket to PLAYER [Player]") && out.contains("[chat] Gray block effect at 830, 64, 40"), out);
        // isRenderHidden reads client static state set by the packet. restoreAll clears that state
        // so later tests do not find a hidden block.
        assertTrue(GrayBlockEffect.isRenderHidden(pos));
        GrayBlockEffect.restoreAll();
        TestHost.run("/setblock 830 64 40 air");
    }
}
