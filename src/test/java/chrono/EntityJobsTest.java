/*
 * Runs in-game scenarios against a live test host through text commands (TestHost.run) and checks
 * entity state between ticks. Time moves only through "tick N" commands, so each count in an
 * assertion is an exact tick budget. Each test works at its own x range (500..599), so the 3-block
 * proximity scans in nearest and countNear do not pick up another test's entities. The summon
 * helper recovers entities from the command's "(id N)" output. restorePlayer resets the one shared
 * host player after every test, so the order in which tests run does not matter.
 */
package chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import chrono.entity.KiraraHoshiEntity;
import chrono.entity.ShipEntity;
import chrono.entity.SubdoraEntity;
import chrono.entity.TimePortalEntity;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.event.GlobalEventHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Entities: portal, portal summoning, Kirara Hoshi, Subdora, the ship, markers, faction rules (x 500..599). */
class EntityJobsTest {
    /**
     * Captures the digits of a fragment such as "(id 42)" in group 1.
     */
    private static final Pattern SUMMONED = Pattern.compile("\\(id (\\d+)\\)");

    /**
     * Fails with the full command output as the message when no id fragment is found, for example
     * when the summon was refused. Otherwise it resolves the parsed id in the host level.
     */
    private static Entity summon(String type, double x, double y, double z) {
        String out = TestHost.run("/summon " + type + " " + x + " " + y + " " + z);
        Matcher m = SUMMONED.matcher(out);
        assertTrue(m.find(), out);
        return TestHost.host().level().m_6815_(Integer.parseInt(m.group(1)));
    }

    /**
     * Matches by class and by x/z within 3 blocks, ignoring height, and skips entities that the
     * tests treat as removed. Despite the name it computes no distance: when several entities
     * match, the last one in iteration order wins.
     */
    private static <T extends Entity> T nearest(Class<T> type, double x, double z) {
        T best = null;
        for (Entity e : TestHost.host().level().m_8583_()) {
            if (type.isInstance(e) && !e.m_213877_() && Math.abs(e.m_20185_() - x) < 3 && Math.abs(e.m_20189_() - z) < 3) best = type.cast(e);
        }
        return best;
    }

    private static ServerPlayer player() {
        return TestHost.host().player();
    }

    /**
     * Passing null puts the empty stack into the selected slot. An id string is resolved through
     * the Forge item registry.
     */
    private static void hold(String item) {
        ItemStack stack = item == null ? ItemStack.f_41583_ : new ItemStack(ForgeRegistries.ITEMS.getValue(net.minecraft.resources.ResourceLocation.m_135820_(item)));
        player().m_150109_().f_35974_.set(player().m_150109_().f_35977_, stack);
    }

    /**
     * The host player is shared by every test. Teleporting it back to 0 64 0 keeps it out of each
     * test's 3-block search area. The tags, powers and open trade cleared here are the ones that
     * tests add. Leaving a trade open would turn the next Kirara interaction into PASS.
     */
    @AfterEach
    void restorePlayer() {
        ServerPlayer p = player();
        p.m_6021_(0, 64, 0);
        p.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        p.m_150110_().f_35937_ = false;
        for (String tag : new String[] {"maltruant_friend", "Clock_Upgrade", "Clockwork_ShipUpgrade", "Clockwork_Technobubble"}) p.m_20137_(tag);
        TestHost.run("/superpower remove chrono_machina:chronosapien @s", "/superpower remove chrono_machina:chronosapien_upgrade @s",
                "/superpower remove chrono_machina:chronosapien_solo_skills @s", "trade close");
        hold(null);
    }

    /**
     * Reads the portal's State value from its saved data. Going by the test below, the states run
     * 0, then 1, then 2, in the order spawn, idle, despawn.
     */
    private static int state(TimePortalEntity portal) {
        CompoundTag tag = new CompoundTag();
        portal.m_20240_(tag);
        return tag.m_128451_("State");
    }

    /**
     * Trace: state 0 when summoned, 1 after 21 ticks, 2 after 42 ticks, still present after 62
     * ticks, and removed on tick 63.
     */
    @Test
    void portalRunsSpawnIdleDespawnAndRemoval() {
        TimePortalEntity portal = (TimePortalEntity) summon("chrono:time_portal", 500.5, 64, 5.5);
        assertEquals(0, state(portal));
        TestHost.run("tick 21");
        assertEquals(1, state(portal));
        TestHost.run("tick 21");
        assertEquals(2, state(portal));
        TestHost.run("tick 20");
        assertFalse(portal.m_213877_());
        TestHost.run("tick 1");
        assertTrue(portal.m_213877_(), "removed on the 63rd tick");

        // A persistent portal stays frozen; beginDespawn starts DESPAWN once, a repeat does not restart it.
        TimePortalEntity frozen = (TimePortalEntity) summon("chrono:time_portal", 502.5, 64, 5.5);
        // With persistence set, the portal is still in state 0 after 30 ticks.
        frozen.setPersistenceRequired();
        TestHost.run("tick 30");
        assertEquals(0, state(frozen));
        // Removal comes 21 ticks after the first beginDespawn (15 + 6). If the call at 15 ticks
        // restarted the phase, the portal would still be present at that point.
        frozen.beginDespawn();
        TestHost.run("tick 15");
        frozen.beginDespawn();
        TestHost.run("tick 6");
        assertTrue(frozen.m_213877_());
    }

    @Test
    void spawnEggSummonsThroughPortalWithCooldown() {
        // Two eggs, so the second use after the cooldown still has an item to try.
        TestHost.run("/give @s chrono:subdora_spawn_egg 2");
        String out = TestHost.run("useon 510 63 5");
        assertTrue(out.contains("server SUCCESS") || out.contains("server CONSUME"), out);
        TimePortalEntity portal = nearest(TimePortalEntity.class, 510.5, 5.5);
        assertNotNull(portal);
        // The egg was used on the block at y 63, whose top face is at 64, so the portal hovers
        // 1.25 blocks above that face.
        assertEquals(65.25, portal.m_20186_(), 1e-6);
        assertFalse(portal.isBlue());
        // The mob must be absent after 29 ticks and present after 30, which pins its arrival to
        // exactly 30 ticks after the portal.
        TestHost.run("tick 29");
        assertNull(nearest(SubdoraEntity.class, 510.5, 5.5));
        TestHost.run("tick 1");
        SubdoraEntity subdora = nearest(SubdoraEntity.class, 510.5, 5.5);
        assertNotNull(subdora, "the mob arrives 30 ticks after the portal");

        // Same position within 100 ticks: the cooldown drops the summon, no second portal or mob.
        portal.m_146870_();
        TestHost.run("useon 510 63 5", "tick 31");
        assertNull(nearest(TimePortalEntity.class, 510.5, 5.5));
        assertEquals(1, countNear(SubdoraEntity.class, 510.5, 5.5));
        subdora.m_146870_();
    }

    /**
     * Uses the same filter as nearest, but counts the matches.
     */
    private static int countNear(Class<? extends Entity> type, double x, double z) {
        int n = 0;
        for (Entity e : TestHost.host().level().m_8583_()) {
            if (type.isInstance(e) && !e.m_213877_() && Math.abs(e.m_20185_() - x) < 3 && Math.abs(e.m_20189_() - z) < 3) n++;
        }
        return n;
    }

    @Test
    void kiraraTradesThroughInteract() {
        // The entity's name text is checked as it stands.
        KiraraHoshiEntity kirara = (KiraraHoshiEntity) summon("chrono:kirara_hoshi", 520.5, 64, 5.5);
        assertEquals("clockworkwanderer", kirara.m_7770_().getString());
        // A trade offer list is only available after CONSUME opens the trade.
        assertTrue(TestHost.run("interact " + kirara.m_19879_()).contains(": CONSUME"));
        String offers = TestHost.run("trade");
        // Four offers are listed. Offer 2 is the enchanted book and offer 1 is the nether star for
        // gears trade.
        assertTrue(offers.contains("offers 4"), "no alienevo:upgrade_chip, so the three chip trades are left out: " + offers);
        assertTrue(offers.contains("1 minecraft:nether_star -> 2 chrono:timeclock_gear"), offers);
        ItemStack book = kirara.m_6616_().get(2).m_45368_();
        assertTrue(book.m_41783_().m_128441_("StoredEnchantments"), "the Time Reborn V book keeps stored enchantments");

        TestHost.run("/give @s minecraft:nether_star");
        // One nether star buys 2 gears. The trade shows 5 uses in total.
        assertTrue(TestHost.run("trade 1").contains("got 2 chrono:timeclock_gear (1/5 uses)"));
        // Paying again without a nether star: the trade is refused.
        assertTrue(TestHost.run("trade 1").contains("missing 1 minecraft:nether_star"));
        // While the trade is open another interaction is passed on.
        assertTrue(TestHost.run("interact " + kirara.m_19879_()).contains(": PASS"));
        TestHost.run("trade close");
        // Empties the whole inventory list so the gears do not carry over into later tests.
        // restorePlayer clears only the held slot.
        player().m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        kirara.m_146870_();
    }

    @Test
    void kiraraCounterAttackHoldsBlastsAndLeaves() {
        KiraraHoshiEntity kirara = (KiraraHoshiEntity) summon("chrono:kirara_hoshi", 527.5, 64, 5.5);
        kirara.m_21557_(true);
        player().m_6021_(525.5, 64, 5.5);
        // The player stands 2 blocks from Kirara, so the attack lands and starts the counter
        // sequence.
        TestHost.run("attack " + kirara.m_19879_());
        assertTrue(kirara.isAttacking());
        float before = kirara.m_21223_();
        // A second hit during the sequence is refused.
        assertTrue(TestHost.run("attack " + kirara.m_19879_()).contains("no damage"));
        assertEquals(before, kirara.m_21223_());
        // The camera shake and the hold both begin on the first tick after the hit.
        String held = TestHost.run("tick 1");
        assertTrue(held.contains("CameraShakePacket"), held);
        int amplifier = -1;
        for (var effect : player().m_21220_()) {
            // The amplifier is stored as a byte, so 255 reads back as -1 when treated as signed.
            // Masking with 0xFF gives 255.
            if (effect.m_19544_() == MobEffects.f_19597_) amplifier = effect.m_19555_(new CompoundTag()).m_128445_("Amplifier") & 0xFF;
        }
        assertEquals(255, amplifier, "the attacker is held by Slowness 255");
        // The blast lands on the 100th tick of the sequence (99 + 1). Health is sampled just
        // before it so the drop can be measured as exactly 5.
        TestHost.run("tick 99");
        float health = player().m_21223_();
        TestHost.run("tick 1");
        assertEquals(health - 5.0F, player().m_21223_(), 1e-4, "the blast does 5");
        // A blue portal is there 20 ticks after the blast. Kirara is removed within the next 41
        // ticks.
        TestHost.run("tick 20");
        TimePortalEntity portal = nearest(TimePortalEntity.class, 527.5, 5.5);
        assertNotNull(portal);
        assertTrue(portal.isBlue());
        TestHost.run("tick 41");
        assertTrue(kirara.m_213877_(), "Kirara leaves 40 ticks after the portal");
    }

    @Test
    void wanderingTraderSpawnMayBecomeKirara() throws NoSuchMethodException {
        // A dedicated server registers only the subscribers that list its side.
        Mod.EventBusSubscriber side = GlobalEventHandler.class.getMethod("onLivingSpawn", MobSpawnEvent.FinalizeSpawn.class)
            .getDeclaringClass().getAnnotation(Mod.EventBusSubscriber.class);
        // The annotation is read from the class that declares onLivingSpawn.
        assertTrue(Arrays.asList(side.value()).contains(Dist.DEDICATED_SERVER), "traders are replaced on a dedicated server too");
        int tries = 0;
        String out = "";
        // The stop check runs before tries++, so a cancelled summon leaves tries equal to the
        // attempt that was cancelled. For example, if attempt 3 is refused the loop exits with
        // tries = 3 and the lookup below uses z = 3.5. At most 80 attempts are made, spread across
        // 40 z positions.
        while (!out.contains("Unable to summon entity") && tries++ < 80) {
            out = TestHost.run("/summon minecraft:wandering_trader 530 64 " + (tries % 40));
            for (Entity e : TestHost.host().level().m_8583_()) {
                // Plain traders that were not replaced are removed at once so they do not pile up
                // near x 530.5.
                if (e.m_6095_() == EntityType.f_20494_ && Math.abs(e.m_20185_() - 530.5) < 1) e.m_146870_();
            }
        }
        assertTrue(out.contains("Unable to summon entity"), "a replaced trader is cancelled");
        KiraraHoshiEntity kirara = nearest(KiraraHoshiEntity.class, 530.5, (tries % 40) + 0.5);
        assertNotNull(kirara);
        kirara.m_146870_();
    }

    @Test
    void subdoraFightsCapsDamageAndLeavesAtLowHealth() {
        SubdoraEntity subdora = (SubdoraEntity) summon("chrono:subdora", 543.5, 64, 5.5);
        player().m_6021_(540.5, 64, 5.5);
        // The player stands 3 blocks away, and the hit makes the player Subdora's target.
        TestHost.run("attack " + subdora.m_19879_());
        assertEquals(player(), subdora.m_5448_());
        String fight = TestHost.run("tick 40");
        assertTrue(fight.contains("CameraShakePacket"), fight);
        assertTrue(player().m_21223_() < 20.0F);

        float health = subdora.m_21223_();
        // Zeroed before the direct hurt call, because the 10 to 2.5 check depends on this hit
        // landing right after the earlier attack.
        subdora.f_19802_ = 0;
        assertTrue(subdora.m_6469_(subdora.m_269291_().m_269075_(player()), 10.0F));
        assertEquals(health - 2.5F, subdora.m_21223_(), 1e-4, "capped at 2.5 without a Palladium power");
        // Fall damage is one of the ignored types.
        assertFalse(subdora.m_6469_(new net.minecraft.world.damagesource.DamageSource(subdora.m_9236_().m_9598_()
                .m_175515_(net.minecraft.core.registries.Registries.f_268580_).m_246971_(net.minecraft.world.damagesource.DamageTypes.f_268671_)), 4.0F));

        // At 10% health the next tick opens a portal and Subdora is gone about 11 ticks later.
        subdora.m_21153_(6.0F);
        TestHost.run("tick 1");
        assertTrue(subdora.isSelfHandlingLowHpEscape());
        assertNotNull(nearest(TimePortalEntity.class, subdora.m_20185_(), subdora.m_20189_()));
        // Once the escape has begun, an attack no longer reports a hurt.
        assertFalse(TestHost.run("attack " + subdora.m_19879_()).contains(": hurt"));
        TestHost.run("tick 12");
        assertTrue(subdora.m_213877_());
    }

    @Test
    void shipTameRecolourBucket() {
        ShipEntity wild = (ShipEntity) summon("chrono:ship", 550.5, 64, 5.5);
        // No alienevo:upgrade_chip (nor crystal) exists: an empty hand neither tames nor recolours.
        assertTrue(TestHost.run("interact " + wild.m_19879_()).contains(": PASS"));
        assertFalse(wild.m_21824_());
        assertTrue(ShipEntity.getCrystalGlowColor(new ItemStack(net.minecraft.world.item.Items.f_42686_)).isEmpty());
        assertEquals(ShipEntity.DEFAULT_GLOW_COLOR, wild.getGlowColor());

        hold("minecraft:bucket");
        assertTrue(TestHost.run("interact " + wild.m_19879_()).contains(": CONSUME"));
        assertTrue(wild.m_213877_());
        ItemStack bucket = player().m_21205_();
        assertEquals("chrono:ship_bucket", ForgeRegistries.ITEMS.getKey(bucket.m_41720_()).toString());
        // Catching a wild ship stores its glow colour in the bucket's BucketData.
        assertEquals(ShipEntity.DEFAULT_GLOW_COLOR, bucket.m_41737_("BucketData").m_128451_("GlowColor"));

        // A fresh bucket used by a creative player releases a ship tamed to that player.
        hold("chrono:ship_bucket");
        // Creative mode is used to release the ship; the ship released here must end up tamed to
        // the player.
        TestHost.run("/gamemode creative");
        TestHost.run("useon 553 63 5");
        ShipEntity tamed = nearest(ShipEntity.class, 553.5, 5.5);
        assertNotNull(tamed);
        assertTrue(tamed.m_21830_(player()));

        // Someone else's tamed ship refuses the bucket.
        CompoundTag tag = new CompoundTag();
        tamed.m_20240_(tag);
        tag.m_128362_("Owner", UUID.randomUUID());
        tamed.m_20258_(tag);
        hold("minecraft:bucket");
        // The interaction is still CONSUME, yet the ship stays and the player keeps the plain
        // bucket.
        assertTrue(TestHost.run("interact " + tamed.m_19879_()).contains(": CONSUME"));
        assertFalse(tamed.m_213877_());
        assertEquals("minecraft:bucket", ForgeRegistries.ITEMS.getKey(player().m_21205_().m_41720_()).toString());
        tamed.m_146870_();
    }

    @Test
    void shipRodFusionTakesTheRodAndGivesItBack() {
        // This ship sits far from the rod placed below, so its 30 ticks after the hit pass with no
        // fusion.
        ShipEntity noRod = (ShipEntity) summon("chrono:ship", 590.5, 64, 45.5);
        TestHost.run("attack " + noRod.m_19879_(), "tick 30");
        assertFalse(noRod.isRodFusionVisual(), "no lightning rod within 8 blocks");
        noRod.m_146870_();

        // The rod is 2.5 blocks from the second ship, within the 8-block range.
        TestHost.run("/setblock 560 64 8 minecraft:lightning_rod");
        ShipEntity ship = (ShipEntity) summon("chrono:ship", 560.5, 64, 5.5);
        TestHost.run("attack " + ship.m_19879_(), "tick 45");
        assertTrue(ship.isRodFusionVisual());
        assertTrue(TestHost.run("block 560 64 8").contains("minecraft:air"));
        // While fused, the ship's maximum health is 40. It returns to 20 when the fusion ends
        // after the 600 ticks below.
        assertEquals(40.0F, ship.m_21233_(), 1e-4);
        // Its attacker in reach: the rod shot flies as a Palladium projectile and hits for 10.
        String shot = TestHost.run("/tp @s 566 64 14", "tick 1", "entities", "tick 3", "/tp @s 0 64 0");
        assertTrue(shot.contains("palladium:custom_projectile"), shot);
        // restorePlayer refilled health to 20 before this test, so a remaining 10 means the shot
        // did 10.
        assertEquals(10.0F, player().m_21223_(), 1e-4);
        TestHost.run("tick 600");
        assertFalse(ship.isRodFusionVisual());
        assertEquals(20.0F, ship.m_21233_(), 1e-4);
        BlockPos at = ship.m_20183_();
        boolean rodBack = false;
        // Searches a 17 x 5 x 17 box around the ship's block position for the returned rod.
        for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-8, -2, -8), at.m_7918_(8, 2, 8))) {
            rodBack |= TestHost.host().level().m_8055_(p).m_60713_(net.minecraft.world.level.block.Blocks.f_152587_);
        }
        assertTrue(rodBack, "the rod is put back near the ship");
        ship.m_146870_();
    }

    @Test
    void shipGlidesAndTakesLiquidFormInsteadOfDying() {
        // Summoned at y 80, 16 blocks above ground level at 64, so the fall passes 5 blocks.
        ShipEntity ship = (ShipEntity) summon("chrono:ship", 570.5, 80, 5.5);
        TestHost.run("tick 20");
        assertTrue(ship.isGlideVisual(), "glides after falling more than 5 blocks");
        assertTrue(ship.m_20186_() > 70);
        TestHost.run("tick 120");
        assertFalse(ship.isGlideVisual());

        // The tag narrows the kill selector to this one ship.
        ship.m_20049_("ent_liquid");
        TestHost.run("/kill @e[type=chrono:ship,tag=ent_liquid]");
        // /kill leaves the ship alive at 1 health and protected.
        assertTrue(ship.isLiquidProtected());
        assertEquals(1.0F, ship.m_21223_(), 1e-4);
        assertTrue(TestHost.run("attack " + ship.m_19879_()).contains("no damage"));
        TestHost.run("tick 15");
        assertTrue(ship.isLiquidForm());
        CompoundTag saved = new CompoundTag();
        ship.m_20240_(saved);
        // After 15 ticks in liquid form, the ship's save data has VisualForm 3.
        assertEquals(3, saved.m_128451_("VisualForm"));
        // The 390 further ticks end the protection and restore full health.
        TestHost.run("tick 390");
        assertFalse(ship.isLiquidProtected());
        assertEquals(20.0F, ship.m_21223_(), 1e-4);
        ship.m_146870_();
    }

    @Test
    void shipFusesIntoChronosapienOwner() {
        player().m_6021_(575.5, 64, 5.5);
        // Creative mode releases a ship that is already tamed to the player. Switching back to
        // survival makes the fusion checks run as a normal player.
        TestHost.run("/gamemode creative");
        hold("chrono:ship_bucket");
        TestHost.run("useon 578 63 5");
        TestHost.run("/gamemode survival");
        hold(null);
        ShipEntity ship = nearest(ShipEntity.class, 578.5, 5.5);
        ship.m_21557_(true);
        // Without the chronosapien power the owner's click does nothing.
        assertTrue(TestHost.run("interact " + ship.m_19879_()).contains(": PASS"));
        // A tick is run after the power is added before the player interacts again.
        TestHost.run("/superpower add chrono_machina:chronosapien @s", "tick 1");
        assertTrue(TestHost.run("interact " + ship.m_19879_()).contains(": CONSUME"));
        // 25 ticks after the click, the ship is gone and the player carries the
        // Clockwork_ShipUpgrade tag.
        TestHost.run("tick 25");
        assertTrue(ship.m_213877_());
        assertTrue(player().m_19880_().contains("Clockwork_ShipUpgrade"));
        TestHost.run("tick 60");
        // A ship may reappear near the player. It is removed if found, but its return is not
        // asserted.
        ShipEntity back = nearest(ShipEntity.class, player().m_20185_(), player().m_20189_());
        if (back != null) back.m_146870_();
    }

    @Test
    void markersTakeNoDamage() {
        TestHost.run("/setblock 580 64 5 chrono:maltruant_key_block", "tick 1");
        // Any entity type matches here. The player stands at the origin, far from this spot, so
        // the entity found must be the one the block spawned.
        Entity marker = nearest(Entity.class, 580.5, 5.5);
        assertNotNull(marker);
        assertEquals("chrono:maltruant_key_marker", EntityType.m_20613_(marker.m_6095_()).toString());
        assertTrue(TestHost.run("attack " + marker.m_19879_()).contains("no damage"));
        // Removing the block ends the marker setup.
        TestHost.run("/setblock 580 64 5 minecraft:air", "tick 1");
    }

    @Test
    void factionMembersDoNotHurtEachOther() {
        SubdoraEntity subdora = (SubdoraEntity) summon("chrono:subdora", 585.5, 64, 20.5);
        subdora.m_21557_(true);
        // The tag alone is enough to put the player in the faction.
        TestHost.run("/tag @s add maltruant_friend");
        assertTrue(MaltruantFactionHelper.isMaltruantFaction(player()));
        assertTrue(TestHost.run("attack " + subdora.m_19879_()).contains("no damage"));
        assertFalse(MaltruantFactionHelper.canTarget(subdora, player()));
        TestHost.run("/tag @s remove maltruant_friend");
        // Removing the tag makes the same attack hurt Subdora again.
        assertTrue(TestHost.run("attack " + subdora.m_19879_()).contains(": hurt"));
        subdora.m_146870_();
    }
}
