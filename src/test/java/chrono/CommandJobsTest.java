/*
 * Runs each /chrono subcommand as the operator player within x 100..199, z 0..50 of the shared
 * world. Results are checked through printed output, block ids, effects, health and ChronoTickrate
 * state. Mobs come from summon, which tags them cmdjob. cleanUp discards every cmdjob entity and
 * strips the tags a test may give the player. It also resets ChronoTickrate to 20, unpaused, with
 * an empty whitelist, and moves the player to the origin. console runs a line with no source
 * entity, to reach the paths that need a player.
 */
package chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.compat.PalladiumIntegration;
import chrono.time.BlockBornEntityTracker;
import chrono.time.ChronoTickrate;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.util.property.EntityPropertyHandler;
import net.threetag.palladium.util.property.PropertyManager;
import net.threetag.palladium.util.property.StringProperty;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The /chrono commands (jobs CMD-1..CMD-15), typed as the operator player in x 100..199, z 0..50. */
class CommandJobsTest {
    /**
     * Finds the "(id N)" text that /summon prints; group 1 is the numeric entity id.
     */
    private static final Pattern SUMMONED = Pattern.compile("\\(id (\\d+)\\)");

    private static ServerPlayer player() { return TestHost.host().player(); }
    private static ServerLevel level() { return TestHost.host().level(); }

    /**
     * Every test works at y 64, the height at which mobs are summoned and blocks are set.
     */
    private static void stand(double x, double z) {
        player().m_7678_(x, 64, z, 0, 0);
    }

    /** Summons a mob tagged cmdjob (so the clean-up finds it) and returns it. */
    private static LivingEntity summon(String type, String pos) {
        Matcher m = SUMMONED.matcher(TestHost.run("/summon minecraft:" + type + " " + pos));
        assertTrue(m.find(), "summon " + type);
        Entity e = level().m_6815_(Integer.parseInt(m.group(1)));
        // Without this tag, cleanUp would miss the mob and leave it in the shared world for later
        // tests.
        e.m_20049_("cmdjob");
        return (LivingEntity) e;
    }

    private static String block(int x, int y, int z) {
        // Gives the block's registry id as text, for example "minecraft:air" after a removal.
        // String.valueOf turns a missing key into "null" instead of throwing.
        return String.valueOf(ForgeRegistries.BLOCKS.getKey(level().m_8055_(new BlockPos(x, y, z)).m_60734_()));
    }

    private static int count(String text, String part) {
        // Same literal count as elsewhere: quoted pattern, limit -1, pieces minus one.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * Returns -1 when no instance matches, which the tests read as "not applied". Otherwise it
     * returns the "Amplifier" entry of the tag that m_19555_ writes for the first instance whose
     * m_19544_ is the given effect.
     */
    private static int amplifier(LivingEntity e, MobEffect effect) {
        for (MobEffectInstance i : e.m_21220_()) {
            if (i.m_19544_() == effect) return i.m_19555_(new CompoundTag()).m_128445_("Amplifier");
        }
        return -1;
    }

    /** Runs a command line from a source with no entity (console, command block). */
    private static int console(String command) {
        // Returns the command's result; tests expect 0 from commands that refuse a source with no
        // player.
        CommandSourceStack src = player().m_20203_().m_81329_(null);
        return TestHost.host().server().m_129892_().m_230957_(src, command);
    }

    @AfterEach
    void cleanUp() {
        // /execute as runs discardEntity once per cmdjob entity, with that entity as the source.
        TestHost.run("/execute as @e[tag=cmdjob] run chrono discardEntity");
        for (String tag : new String[] {"stop_time_now", "Clockwork_Activate", "Clockwork_10k", "AlienEvo.MasterControl",
            "Clock_Upgrade", "Clockwork_SelfUpgrade", "Clockwork_Technobubble", "MCrestore"}) {
            player().m_20137_(tag);
        }
        // ChronoTickrate state is static and carries over between tests. 20.0 is the rate the
        // asserts treat as normal, as the field test shows once its field ends.
        ChronoTickrate.clearWhitelist();
        ChronoTickrate.setServerTickrate(20.0F);
        ChronoTickrate.setServerPaused(false);
        stand(0, 0);
    }

    @Test
    void rewindTimeBringsBackKilledHurtAndMovedMobs() {
        stand(150.5, 25.5);
        // Raises f_19797_ to at least 80 before any mob appears; if it is already 80 or more, no
        // tick runs.
        if (player().f_19797_ < 80) TestHost.run("tick " + (80 - player().f_19797_));
        LivingEntity killed = summon("zombie", "152 64 25");
        LivingEntity hurt = summon("zombie", "154 64 25");
        UUID killedId = killed.m_20148_();
        // Order: 6 ticks, then the hit, then a kill of one cmdjob mob, then the move and 24 more
        // ticks. Damage, death and movement all fall after the summons, and the rewind must undo
        // all three.
        TestHost.run("tick 6", "attack " + hurt.m_19879_(), "/kill @e[tag=cmdjob,limit=1]");
        hurt.m_7678_(158.5, 64, 25.5, 0, 0);
        TestHost.run("tick 24");
        assertTrue(killed.m_213877_());
        assertTrue(hurt.m_21223_() < 20.0F);

        // 25 ticks let the rewind finish. The GrayScalePacket is the screen effect that comes with
        // it.
        String out = TestHost.run("/chrono rewindTime 1", "tick 25");
        assertTrue(out.contains("GrayScalePacket"), out);
        Entity back = level().m_8791_(killedId);
        assertNotNull(back, out);
        assertTrue(back.m_6084_());
        assertTrue(back.m_19880_().contains("cmdjob"), "tags come back with the mob");
        // The killed mob returns at its summon point, 152.5. The hurt one is back at 154.5 with 20
        // health instead of at 158.5.
        assertEquals(152.5, back.m_20185_(), 1e-6);
        assertEquals(20.0F, hurt.m_21223_());
        assertEquals(154.5, hurt.m_20185_(), 1e-6);
    }

    @Test
    void tickrateFieldPausesMobsExceptWhitelisted() {
        stand(150.5, 25.5);
        LivingEntity zombie = summon("zombie", "152 64 25");
        TestHost.run("/tag @s add stop_time_now");
        // With stop_time_now on the player, both commands act on a 32-block field around the
        // player, and the zombie 1.5 blocks away is inside it.
        String out = TestHost.run("/chrono settickrate 10", "/chrono pausetime true");
        assertTrue(out.contains("Local tickrate set to 10.0 within 32 blocks"), out);
        assertTrue(out.contains("Local time paused."), out);
        assertTrue(out.contains("SyncTickratePacket to PLAYER [Player]"), out);
        assertTrue(ChronoTickrate.isPausedFor(zombie));
        assertFalse(ChronoTickrate.shouldTickThisFrame(zombie));

        out = TestHost.run("/chrono whitelist add @e[tag=cmdjob]", "/chrono whitelist list");
        assertTrue(out.contains("Whitelist: added 1/1 entity UUID(s)"), out);
        assertTrue(out.contains("SyncTickratePacket"), out);
        assertTrue(ChronoTickrate.shouldTickThisFrame(zombie));
        // getClientWhitelist is filled from SyncTickratePacket, so finding the zombie's UUID there
        // shows that the packet arrived.
        assertTrue(ChronoTickrate.getClientWhitelist().contains(zombie.m_20148_()), "client copy from the packet");

        out = TestHost.run("/chrono whitelist remove @e[tag=cmdjob]", "/chrono whitelist remove @e[tag=cmdjob]",
            "/chrono whitelist clear", "/chrono pausetime false");
        // The second remove matches the zombie again but finds nothing to take out: removed 0 of
        // 1.
        assertTrue(out.contains("removed 1/1") && out.contains("removed 0/1"), out);
        assertTrue(out.contains("Whitelist cleared (") && out.contains("Time resumed."), out);
        // Unpaused at 10 t/s: every second frame.
        int ran = 0;
        for (int i = 0; i < 40; i++) if (ChronoTickrate.shouldTickThisFrame(zombie)) ran++;
        assertEquals(20, ran);
        // The field follows its caster only while a time tag is held.
        TestHost.run("/tag @s remove stop_time_now", "tick 1");
        assertEquals(20.0F, ChronoTickrate.getServerTickrate());
        assertFalse(ChronoTickrate.isInsideField(zombie));

        // 5000 is above the argument's bound of 1000.0 and "maybe" is not a bool, so both fail at
        // argument parsing and print an error.
        out = TestHost.run("/chrono settickrate 5000", "/chrono pausetime maybe");
        assertTrue(out.contains("Float must not be more than 1000.0"), out);
        assertTrue(out.contains("Invalid bool"), out);
    }

    @Test
    void clearEffectsAndDiscardRunAsTheEntity() {
        LivingEntity zombie = summon("zombie", "110 64 40");
        // An anonymous subclass in the BENEFICIAL category. An effect of this kind is expected to
        // survive cleareffects, while f_19597_ is removed.
        MobEffect good = new MobEffect(MobEffectCategory.BENEFICIAL, 0) { };
        zombie.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1, false, true));
        zombie.m_7292_(new MobEffectInstance(good, 100, 0, false, true));
        // /execute as makes the zombie the command's source entity, which is the entity
        // cleareffects and discardEntity act on.
        TestHost.run("/execute as @e[tag=cmdjob] run chrono cleareffects");
        assertEquals(-1, amplifier(zombie, MobEffects.f_19597_));
        assertEquals(0, amplifier(zombie, good));

        TestHost.run("/execute as @e[tag=cmdjob] run chrono discardEntity");
        assertTrue(zombie.m_213877_());
        // Run by the player: players are never discarded.
        TestHost.run("/chrono discardEntity");
        assertFalse(player().m_213877_());
    }

    @Test
    void grayblockRemovesBothHalvesAfter40TicksAndEmptiesChests() {
        // Both halves of a double chest and of a bed. Graying one half has to remove its partner
        // too: the left chest removes the right one, and the bed's foot removes its head.
        TestHost.run("/setblock 110 64 20 minecraft:chest[type=left,facing=north]",
            "/setblock 111 64 20 minecraft:chest[type=right,facing=north]",
            "/setblock 113 64 20 minecraft:red_bed[part=head,facing=north]",
            "/setblock 113 64 21 minecraft:red_bed[part=foot,facing=north]");
        Container partner = (Container) level().m_7702_(new BlockPos(111, 64, 20));
        // Only the partner half holds items, and it must be empty once the blocks are gone.
        partner.m_6836_(0, new ItemStack(Items.f_42616_, 3));

        String out = TestHost.run("/chrono grayblock 110 64 20", "/chrono grayblock 113 64 21", "tick 39");
        assertTrue(out.contains("Gray block effect at 110, 64, 20"), out);
        // Two commands, each on a two-block structure, give 4 packets in all.
        assertEquals(4, count(out, "GrayscaleBlockPacket to PLAYER [Player]"), out);
        // Timing: after 39 ticks the partner chest still stands, and the 40th tick removes all
        // four blocks.
        assertEquals("minecraft:chest", block(111, 64, 20));
        TestHost.run("tick 1");
        assertEquals("minecraft:air", block(110, 64, 20));
        assertEquals("minecraft:air", block(111, 64, 20));
        assertEquals("minecraft:air", block(113, 64, 20));
        assertEquals("minecraft:air", block(113, 64, 21));
        assertTrue(partner.m_8020_(0).m_41619_());

        summon("zombie", "112 64 30");
        // Run as a zombie, the command has no player source, so it prints the error instead of
        // graying the block.
        out = TestHost.run("/execute as @e[tag=cmdjob] run chrono grayblock 112 63 30");
        assertTrue(out.contains("A player is required to run this command here"), out);
    }

    @Test
    void beamImpactsSendPulsesThrottledPerBlock() {
        stand(150.5, 25.5);
        String out = TestHost.run("/chrono beamImpact 151 64 25", "/chrono beamImpact 151 64 25",
            "/chrono beamImpact red 151 64 26", "/chrono beamImpact explosive 151 64 25",
            "/chrono handBeamImpact block 151 64 27", "/chrono handBeamImpact entity 151 64 28");
        // The repeat on the same block within 5 ticks is throttled; the hand-beam entity hit needs the Part I tag.
        assertEquals(4, count(out, "ChronoImpactPulsePacket to PLAYER [Player]"), out);
        // A console source has no player, so the command returns 0.
        assertEquals(0, console("chrono beamImpact 151 64 29"));
    }

    @Test
    void specialBeamImpactGraysSphereAndHitsMobsWithinSix() {
        stand(150.5, 25.5);
        TestHost.run("/setblock 181 64 45 minecraft:obsidian");
        // The near zombie is 3 blocks from the impact at x 180 and the far one 8, one on each side
        // of the six-block reach.
        LivingEntity near = summon("zombie", "183 64 45");
        LivingEntity far = summon("zombie", "188 64 45");
        String out = TestHost.run("/chrono specialBeamImpact red 180 64 45");
        assertTrue(out.contains("CameraShakePacket to NEAR [Player]"), out);
        assertEquals(3, amplifier(near, MobEffects.f_19597_));
        assertEquals(2, amplifier(near, MobEffects.f_19599_));
        assertEquals(1, amplifier(near, MobEffects.f_19613_));
        // 20 down to 14: the near zombie loses 6 health and is pushed along +x, away from the
        // impact point.
        assertEquals(14.0F, near.m_21223_());
        assertTrue(near.m_20184_().f_82479_ > 0.5, "pushed away along +x: " + near.m_20184_());
        assertEquals(-1, amplifier(far, MobEffects.f_19597_));
        assertEquals(20.0F, far.m_21223_());

        // After 51 ticks the push has carried the zombie past x 184.5. The block under the impact
        // point is gone, while the obsidian at 181 remains.
        TestHost.run("tick 51");
        assertTrue(near.m_20185_() > 184.5, "knocked back: " + near.m_20185_());
        assertEquals("minecraft:air", block(180, 63, 45));
        assertEquals("minecraft:obsidian", block(181, 64, 45), "blast-proof blocks are kept");
    }

    @Test
    void rollbackCuresThenRestoresBlocksThenHeals() {
        stand(120.5, 10.5);
        // Hit by the rollback, the zombie villager is replaced by a villager tagged
        // ChronoRollbackRestoredEntity, which the loop finds among live entities by that tag.
        LivingEntity zv = summon("zombie_villager", "120 64 10");
        TestHost.run("/chrono rollbackBeamEntityHit");
        assertTrue(zv.m_213877_());
        Entity villager = null;
        for (Entity e : level().m_8583_()) {
            if (!e.m_213877_() && e.m_19880_().contains("ChronoRollbackRestoredEntity")) villager = e;
        }
        assertNotNull(villager);
        assertEquals(new ResourceLocation("villager"), EntityType.m_20613_(villager.m_6095_()));
        villager.m_20049_("cmdjob");
        // 200 ticks later the marker tag has been dropped.
        TestHost.run("tick 200");
        assertFalse(villager.m_19880_().contains("ChronoRollbackRestoredEntity"));
        TestHost.run("/execute as @e[tag=cmdjob] run chrono discardEntity");

        // A mob that appeared where two blocks were just consumed gets them back.
        stand(125.5, 10.5);
        // Records two block consumptions, at z 10 and z 11, right before the horse appears beside
        // them.
        for (int dz : new int[] {0, 1}) {
            BlockPos pos = new BlockPos(126, 64, 10 + dz);
            BlockBornEntityTracker.recordBlockConsumption(level(), pos, Blocks.f_50127_.m_49966_(), Blocks.f_50016_.m_49966_());
        }
        LivingEntity golemLike = summon("horse", "125 64 10");
        TestHost.run("/chrono rollbackBeamEntityHit");
        // The rollback removes the horse and puts back the recorded blocks; the check looks at the
        // one at z 11.
        assertTrue(golemLike.m_213877_());
        assertEquals("minecraft:snow_block", block(126, 64, 11));

        // Otherwise 2 HP, once per second.
        stand(135.5, 10.5);
        LivingEntity horse = summon("horse", "135 64 10");
        horse.m_21153_(10.0F);
        // Worked: from 10 health, two hits in the same tick give only +2, to 12. After 20 ticks
        // the next hit gives 14. Once tagged Clockwork_Activate, the horse stays at 14.
        TestHost.run("/chrono rollbackBeamEntityHit", "/chrono rollbackBeamEntityHit");
        assertEquals(12.0F, horse.m_21223_());
        TestHost.run("tick 20", "/chrono rollbackBeamEntityHit");
        assertEquals(14.0F, horse.m_21223_());
        // Clockwork-tagged mobs are left alone.
        horse.m_20049_("Clockwork_Activate");
        TestHost.run("tick 20", "/chrono rollbackBeamEntityHit");
        assertEquals(14.0F, horse.m_21223_());
    }

    @Test
    void upgradeBeamHitAgesBlocksAndPushesFurnaces() {
        TestHost.run("/setblock 140 64 15 minecraft:furnace", "/setblock 141 64 15 minecraft:wet_sponge",
            "/setblock 142 64 15 minecraft:white_concrete_powder", "/setblock 143 64 15 minecraft:tube_coral_block",
            "/setblock 144 64 15 minecraft:dead_tube_coral_block");
        // One hit per block from x 140 to 145. Nothing was placed at 145, so it stays air.
        TestHost.run("/chrono upgradeBeamHit 140 64 15", "/chrono upgradeBeamHit 141 64 15", "/chrono upgradeBeamHit 142 64 15",
            "/chrono upgradeBeamHit 143 64 15", "/chrono upgradeBeamHit 144 64 15", "/chrono upgradeBeamHit 145 64 15");
        String furnace = TestHost.run("block 140 64 15");
        // The furnace's printed data must show BurnTime 200 and CookTime 199 after the hit.
        assertTrue(furnace.contains("BurnTime:200") && furnace.contains("CookTime:199"), furnace);
        assertEquals("minecraft:sponge", block(141, 64, 15));
        assertEquals("minecraft:white_concrete", block(142, 64, 15));
        // Live coral becomes its dead form, and a block that is already dead is left as it is.
        assertEquals("minecraft:dead_tube_coral_block", block(143, 64, 15));
        assertEquals("minecraft:dead_tube_coral_block", block(144, 64, 15));
        assertEquals("minecraft:air", block(145, 64, 15));
    }

    @Test
    void selfUpgradeNeedsActivateAndDowngradeUndoesIt() {
        // Without Clockwork_Activate, neither command changes the player's tags.
        TestHost.run("/chrono selfUpgrade", "/chrono selfDowngrade");
        assertFalse(player().m_19880_().contains("Clock_Upgrade"), "no Clockwork_Activate: refused");

        TestHost.run("/tag @s add Clockwork_Activate", "/tag @s add Clockwork_10k", "/chrono selfUpgrade");
        // Clockwork_10k blocks the upgrade even while Clockwork_Activate is held.
        assertFalse(player().m_19880_().contains("Clock_Upgrade"), "Clockwork_10k: refused");
        TestHost.run("/tag @s remove Clockwork_10k", "/tag @s add AlienEvo.MasterControl");

        // The glow properties a power registers; colours 1-3 are copied into 4-6.
        PropertyManager props = EntityPropertyHandler.getHandler(player()).get();
        for (int i = 1; i <= 6; i++) {
            StringProperty p = new StringProperty("uniform_glow_color_" + i);
            if (props.getPropertyByName(p.getKey()) == null) props.register(p, "ffffff");
        }
        // Worked: colour 1's "#FF0000" appears in colour 4 as "ff0000", with no hash and in lower
        // case. Colour 5's "00ff00" is replaced by colour 2's "ffffff".
        PalladiumIntegration.setPropertyString(player(), "uniform_glow_color_1", "#FF0000");
        PalladiumIntegration.setPropertyString(player(), "uniform_glow_color_5", "00ff00");
        TestHost.run("/chrono selfUpgrade");
        assertTrue(player().m_19880_().containsAll(java.util.List.of("Clock_Upgrade", "Clockwork_SelfUpgrade", "Clockwork_Technobubble", "MCrestore")));
        assertFalse(player().m_19880_().contains("AlienEvo.MasterControl"));
        assertEquals("ff0000", PalladiumIntegration.getPropertyString(player(), "uniform_glow_color_4"));
        assertEquals("ffffff", PalladiumIntegration.getPropertyString(player(), "uniform_glow_color_5"));

        // The powers are only present after a tick has run.
        TestHost.run("tick 1");
        assertTrue(PalladiumIntegration.hasPower(player(), "chrono_machina:chronosapien_upgrade"));
        assertTrue(PalladiumIntegration.hasPower(player(), "chrono_machina:chronosapien_solo_skills"));

        // The downgrade also removes slow_time_now and gives AlienEvo.MasterControl back.
        TestHost.run("/tag @s add slow_time_now", "/chrono selfDowngrade", "tick 1");
        assertTrue(PalladiumIntegration.hasPower(player(), "chrono_machina:chronosapien"));
        assertFalse(PalladiumIntegration.hasPower(player(), "chrono_machina:chronosapien_upgrade"));
        assertTrue(player().m_19880_().contains("AlienEvo.MasterControl"));
        for (String tag : new String[] {"Clock_Upgrade", "Clockwork_SelfUpgrade", "Clockwork_Technobubble", "MCrestore", "slow_time_now"}) {
            assertFalse(player().m_19880_().contains(tag), tag);
        }
        // From the console there is no player, so selfUpgrade returns 0.
        assertEquals(0, console("chrono selfUpgrade"));
        // Removes the base power so later tests start without it; the 10 ticks let the removal
        // take effect.
        TestHost.run("/superpower remove chrono_machina:chronosapien @s", "tick 10");
    }

    @Test
    void skillPulseSendsColouredPulseNearby() {
        stand(150.5, 25.5);
        // The first two calls send a pulse: one with no arguments and one with values in range.
        // The third passes 2 where at most 1.0 is allowed.
        String out = TestHost.run("/chrono skillPulse", "/chrono skillPulse 151 64 25 1 0 0", "/chrono skillPulse 151 64 25 2 0 0");
        assertEquals(2, count(out, "ChronoImpactPulsePacket to NEAR [Player]"), out);
        assertTrue(out.contains("Float must not be more than 1.0"), out);
        // From near the origin, the pulse at 151 64 25 is out of reach, so no packet is addressed
        // to the player.
        stand(0.5, 0.5);
        assertEquals(0, count(TestHost.run("/chrono skillPulse 151 64 25"), "[Player]"));
    }
}
