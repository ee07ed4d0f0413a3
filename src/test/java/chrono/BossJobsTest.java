/*
 * Takes the three bosses through summoning, fighting, being hit and dying, in a world that all
 * tests share. Each test drives commands and ticks through TestHost.run, then checks both the
 * printed log and the live entity objects. Lookups only see entities within x 590..710, a margin
 * around the 600..699 area, so mobs from other test classes are not picked up. Tests move and arm
 * the player. savePlayer records the starting position first, and cleanUp removes the boss-type
 * entities and puts the player back there.
 */
package chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.entity.ExoSkullEntity;
import chrono.entity.MaltruantEntity;
import chrono.entity.SubdoraEntity;
import chrono.entity.TimeBeastEntity;
import chrono.entity.TimePortalEntity;
import chrono.entity.render.ExoSkullGroundFractureRenderer;
import chrono.entity.render.MaltruantBeamLayer;
import chrono.entity.render.MaltruantRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.entity.CustomProjectile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.host.ClientSetup;

/** The three bosses (ENT-13..15), in x 600..699: summoned, fighting, hit, killed. */
class BossJobsTest {
    /**
     * Written by savePlayer before each test and read by cleanUp after it.
     */
    private Vec3 playerStart;

    @BeforeEach
    void savePlayer() {
        playerStart = TestHost.host().player().m_20182_();
    }

    @AfterEach
    void cleanUp() {
        for (Entity e : TestHost.host().level().m_8583_()) {
            boolean mine = e instanceof MaltruantEntity || e instanceof TimeBeastEntity || e instanceof ExoSkullEntity
                    || e instanceof SubdoraEntity || e instanceof TimePortalEntity;
            // && binds tighter than ||. An entity therefore goes if it is a boss type within x
            // 590..710, or if it is a Subdora with a summoner UUID at any x.
            if (mine && e.m_20185_() >= 590 && e.m_20185_() <= 710 || e instanceof SubdoraEntity s && s.getSummonerUUID() != null) {
                e.m_146870_();
            }
        }
        // A tick runs after the removals; the client-copy test below shows that one tick is what
        // the client needs to drop a removed entity.
        TestHost.run("tick 1");
        // Puts the player back to a fixed state: m_21219_, health refilled to m_21233_, an empty
        // main hand and the saved position.
        ServerPlayer player = TestHost.host().player();
        player.m_21219_();
        player.m_21153_(player.m_21233_());
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_6021_(playerStart.f_82479_, playerStart.f_82480_, playerStart.f_82481_);
    }

    /**
     * Both bounds are inclusive, so x 590 and x 710 count. Callers often take get(0), which throws
     * on an empty list and so fails the test when nothing was found.
     */
    private static <T extends Entity> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Entity e : TestHost.host().level().m_8583_()) {
            if (type.isInstance(e) && e.m_20185_() >= 590 && e.m_20185_() <= 710) found.add(type.cast(e));
        }
        return found;
    }

    /**
     * Counts literal matches: Pattern.quote treats characters such as > and . as plain text. Limit
     * -1 keeps trailing empty pieces, so "a>b>" split on ">" gives 3 pieces and a count of 2.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void maltruantSummonedShootsBringsSubdorasAndDies() {
        String out = TestHost.run("/tp @s 650 64 25", "/summon chrono:maltruant 655 64 25", "tick 40", "entities");
        // (?s) lets .* cross line breaks, so the boss may appear anywhere in the multi-line
        // listing. Its id and its x and z values are matched as any number.
        assertTrue(out.matches("(?s).*\\d+ chrono:maltruant at [\\d.]+ 64\\.00 [\\d.]+ health 300\\.0/300\\.0 tags \\[Maltruant.*"), out);
        MaltruantEntity boss = all(MaltruantEntity.class).get(0);
        // First engagement: a portal opens and one Subdora comes through, linked to the boss.
        assertTrue(all(SubdoraEntity.class).stream().anyMatch(s -> boss.m_20148_().equals(s.getSummonerUUID())), out);

        // Skills follow a random order; the first shot flies as a Palladium projectile and hits the player once.
        TestHost.run("/kill @e[type=chrono:subdora]");
        ServerPlayer player = TestHost.host().player();
        // Ticks one at a time, up to 300 times, until a projectile appears in the area; if none
        // does, get(0) below throws.
        for (int i = 0; i < 300 && all(CustomProjectile.class).isEmpty(); i++) TestHost.run("tick 1");
        CustomProjectile shot = all(CustomProjectile.class).get(0);
        assertTrue(TestHost.run("entities").contains(shot.m_19879_() + " palladium:custom_projectile"));
        // m_21219_ runs just before the shot lands, so the 3 entries of m_21220_ checked below
        // come from this hit alone.
        player.m_21219_();
        out = "";
        // Ticks until the projectile is removed, or for at most 20 ticks, and collects the log so
        // that exactly one impact pulse can be counted.
        for (int i = 0; i < 20 && !shot.m_213877_(); i++) out += TestHost.run("tick 1");
        assertEquals(1, count(out, "S->C ChronoImpactPulsePacket to PLAYER"), out);
        assertEquals(3, player.m_21220_().size(), out);
        assertTrue(boss.canRenderBossBar());

        // A standing player: a moving direct attacker may be dodged (MaltruantCombatEvents).
        TestHost.host().player().m_20256_(Vec3.f_82478_);
        out = TestHost.run("attack " + boss.m_19879_());
        assertTrue(out.contains("chrono:maltruant") && boss.m_21223_() < 300.0F, out);

        // The 25 ticks after /kill let the death play out before removal and the boss bar are
        // checked.
        TestHost.run("/kill @e[type=chrono:maltruant]", "tick 25");
        assertTrue(boss.m_213877_());
        assertFalse(boss.canRenderBossBar());
    }

    @Test
    void timeBeastFromEggSleepsThenWakesSlamsAndDies() {
        ServerPlayer player = TestHost.host().player();
        // Standing at 600, 5, the player is far from the hatch point at 625.5, 25.5. The /tp to x
        // 618 below brings the player within about 7.5 blocks, and the beast must wake within the
        // 45 ticks after it.
        player.m_6021_(600, 64, 5);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(chrono.item.TimeBeastSpawnEggItem.TIME_BEAST_SPAWN_EGG.get()));
        // useon targets the block at y 63, so the beast stands on it at y 64. Both entities sit at
        // the block centre, x and z plus 0.5.
        String out = TestHost.run("useon 625 63 25", "tick 40", "entities");
        assertTrue(out.contains("chrono:time_portal at 625.50 65.25 25.50"), out);
        assertTrue(out.contains("chrono:time_beast at 625.50 64.00 25.50 health 250.0/250.0"), out);
        TimeBeastEntity beast = all(TimeBeastEntity.class).get(0);
        assertTrue(beast.isDormant());
        assertFalse(beast.canRenderBossBar() && !beast.isDormant());

        out = TestHost.run("/tp @s 618 64 25", "tick 45");
        assertFalse(beast.isDormant());
        // Waking must send exactly one camera shake in those 45 ticks.
        assertEquals(1, count(out, "CameraShakePacket"), out);
        assertTrue(beast.canRenderBossBar() && !beast.isDormant());

        // 150 more ticks give the awake beast time to use a skill that sends a collapse packet to
        // nearby players.
        out = TestHost.run("tick 150");
        assertTrue(out.contains("S->C ExoSkullCollapsePacket to NEAR"), out);

        out = TestHost.run("attack " + beast.m_19879_());
        assertTrue(beast.m_21223_() < 250.0F, out);
        TestHost.run("/kill @e[type=chrono:time_beast]", "tick 25");
        assertTrue(beast.m_213877_());
    }

    @Test
    void exoSkullFromEggLandsWithCraterChargesAndDiesSlowly() {
        ServerPlayer player = TestHost.host().player();
        player.m_6021_(680, 64, 28);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(chrono.item.ExoSkullSpawnEggItem.EXO_SKULL_SPAWN_EGG.get()));
        // The egg path lands with a crater: exactly one collapse packet in 40 ticks. After that
        // the pending-summon tag is gone and the skull rests at y 64.
        String out = TestHost.run("useon 680 63 40", "tick 40");
        assertEquals(1, count(out, "ExoSkullCollapsePacket"), out);
        ExoSkullEntity skull = all(ExoSkullEntity.class).get(0);
        assertFalse(skull.m_19880_().contains("exo_skull_pending_summon_collapse"));
        assertEquals(64.0, skull.m_20186_(), 0.01);

        out = TestHost.run("tick 200");
        assertTrue(count(out, "ExoSkullCollapsePacket") >= 1, out);

        out = TestHost.run("attack " + skull.m_19879_());
        assertTrue(skull.m_21223_() < 150.0F, out);
        // Timing: the death animation holds the skull for 40 ticks, so it is still present after
        // 20 ticks and removed once 20 + 25 = 45 have passed.
        TestHost.run("/kill @e[type=chrono:exo_skull]", "tick 20");
        assertFalse(skull.m_213877_(), "the death animation holds it 40 ticks");
        TestHost.run("tick 25");
        assertTrue(skull.m_213877_());
    }

    @Test
    void exoSkullSlamLeavesAFractureOnTheClient() throws ReflectiveOperationException {
        // FRACTURES is a static field read by reflection. The list obtained is the renderer's own
        // list, so clearing it and reading its size act on live client state.
        java.lang.reflect.Field field = ExoSkullGroundFractureRenderer.class.getDeclaredField("FRACTURES");
        field.setAccessible(true);
        List<?> fractures = (List<?>) field.get(null);
        TestHost.run("/tp @s 690 64 60", "/summon chrono:exo_skull 690 64 63", "tick 1");
        // Cleared after the first tick, so only fractures from the next 60 ticks are counted, not
        // ones left by the spawn or by earlier tests.
        fractures.clear();
        // The player stands within 6 blocks: the first skill is the slam.
        String out = TestHost.run("tick 60");
        // The player is 3 blocks away in z, inside the 6-block range, so one slam gives one packet
        // and one fracture.
        assertEquals(1, count(out, "ExoSkullCollapsePacket"), out);
        assertEquals(1, fractures.size(), out);
    }

    @Test
    void factionHitsAreRefusedAndADormantBeastWakesWhenHit() {
        TestHost.run("/summon chrono:maltruant 610 64 45", "/summon chrono:exo_skull 620 64 45", "/summon chrono:time_beast 635 64 45",
                "tick 5");
        MaltruantEntity boss = all(MaltruantEntity.class).get(0);
        ExoSkullEntity skull = all(ExoSkullEntity.class).get(0);
        TimeBeastEntity beast = all(TimeBeastEntity.class).get(0);
        // The player is far away: nobody has a target, and no crater for a plain /summon.
        assertFalse(skull.m_19880_().contains("exo_skull_pending_summon_collapse"));
        assertTrue(beast.isDormant());

        // Each boss is hurt with a damage source built from the other. Both calls must return
        // false and leave health at 300 and 150.
        assertFalse(boss.m_6469_(skull.m_269291_().m_269333_(skull), 10.0F));
        assertFalse(skull.m_6469_(boss.m_269291_().m_269333_(boss), 10.0F));
        assertEquals(300.0F, boss.m_21223_());
        assertEquals(150.0F, skull.m_21223_());

        // Unlike the faction hits above, the player's hit gets through, and it also ends the
        // beast's dormancy.
        String out = TestHost.run("attack " + beast.m_19879_());
        assertTrue(beast.m_21223_() < 250.0F, out);
        assertFalse(beast.isDormant());
    }

    @Test
    void maltruantClientCopyFollowsTheHandShotAndGoesWithTheBoss() {
        TestHost.run("/tp @s 660 64 8", "/summon chrono:maltruant 665 64 8");
        MaltruantEntity boss = all(MaltruantEntity.class).get(0);
        ServerPlayer player = TestHost.host().player();
        // Skills are rolled at random; the player is kept alive so the boss keeps its target.
        for (int i = 0; i < 900 && !(boss.isHandShotting() && boss.getHandShotAnimTick() <= 66); i++) {
            player.m_21153_(player.m_21233_());
            TestHost.run("tick 1");
        }
        assertTrue(boss.isHandShotting(), "no hand shot within 900 ticks");
        // Looks up the boss's numeric id in the level held by the client instance. What it finds
        // must be a different object with the same UUID.
        var client = net.minecraft.client.Minecraft.m_91087_().f_91073_;
        Entity copy = client.m_6815_(boss.m_19879_());
        // Tags are not synced: the client copy sets hand_shot itself from the synced skill.
        assertTrue(copy instanceof MaltruantEntity m && m != boss && m.isHandShotting() && m.m_19880_().contains("hand_shot"),
                String.valueOf(copy));
        assertEquals(boss.m_20148_(), copy.m_20148_());
        // The boss-bar overlay draws (a no-op here) from the client level's query, which finds the copy.
        ClientSetup.GUI_OVERLAYS.values().forEach(o -> o.render(new net.minecraftforge.client.gui.overlay.ForgeGui(),
                new net.minecraft.client.gui.GuiGraphics(net.minecraft.client.Minecraft.m_91087_(), null), 0.0F, 320, 240));
        // The query covers the copy's own bounding box and is filtered by canRenderBossBar, so it
        // returns the copy only while the copy would show a bar.
        assertTrue(client.m_6443_(MaltruantEntity.class, copy.m_20191_(), MaltruantEntity::canRenderBossBar).contains(copy));

        boss.m_146870_();
        // One tick after the server-side removal is enough for the client level to lose the entity
        // with that id.
        TestHost.run("tick 1");
        assertEquals(null, client.m_6815_(boss.m_19879_()));
    }

    @Test
    void maltruantRendererDrawsItsBeams() {
        // host() is called first so that the host has booted before the renderer map is read.
        TestHost.host();
        Object renderer = ClientSetup.ENTITY_RENDERERS.get(chrono.entity.EntityRegistry.MALTRUANT.get());
        assertTrue(renderer instanceof MaltruantRenderer);
        assertTrue(((MaltruantRenderer) renderer).getRenderLayers().stream().anyMatch(l -> l instanceof MaltruantBeamLayer));
    }
}
