/*
 * Drives the mod's server-side handlers through console lines sent to TestHost.run and checks the
 * printed output, the persistent data and the scoreboard of the single host player. All tests
 * share that one player and level, so reset runs before and after every test to put the tags, worn
 * and carried stacks, sneak state, health, EMP keys and position back to a known state. Helpers
 * summon a zombie and read its id back from the command output, search the inventory for a
 * registry id, and pull one entity's effect list out of the "entities" listing.
 */
package chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.event.ShipUpgradeFusionHandler;
import chrono.time.TimeManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Server handlers (SRV-3..14, TIME-3) driven from the console; work area x 700..799, z 0..50. */
class HandlerJobsTest {
    /**
     * Tag names the tests below add, either with /tag or through worn parts; reset goes through
     * all of them so a leftover tag, such as Clockwork_Activate marking a chronosapien, cannot
     * carry into the next test.
     */
    private static final String[] PARTS = {"Clockwork_Activate", "Clockwork_10k", "maltruant_friend", "Remove", "Remov", "Clockwork_MaltruantKeyEquipped", "Clockwork_TimeclockKeyEquipped"};

    private static ServerPlayer player() {
        return TestHost.host().player();
    }

    /**
     * Carries both annotations, so the shared player is reset even after a test that fails partway
     * through.
     */
    @BeforeEach
    @AfterEach
    void reset() {
        ServerPlayer p = player();
        for (String tag : PARTS) p.m_20137_(tag);
        for (EquipmentSlot slot : EquipmentSlot.values()) p.m_8061_(slot, ItemStack.f_41583_);
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.f_35974_.size(); i++) inv.f_35974_.set(i, ItemStack.f_41583_);
        // One tick runs with the emptied slots and sneaking is turned off before health is set, so
        // whatever the tick handlers change for the removed gear has already happened when the
        // value on the next lines is read.
        TestHost.run("tick 1", "sneak off");
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        // Both EMP keys are dropped so the sixty-tick EMP test starts from an unarmed player.
        p.getPersistentData().m_128473_("Chrono_IsEmpActive");
        p.getPersistentData().m_128473_("Chrono_EmpExpiry");
        // Puts the player at 0, 64, 0, outside the x 700..799 work area used here.
        p.m_7678_(0, 64, 0, 0, 0);
    }

    /**
     * Takes the id from the summon output: the leading greedy .* (spanning lines because of (?s))
     * makes the regex keep the digits of the last "(id N)", so "... (id 42) ..." gives 42. Without
     * that marker the text is left unchanged and parseInt throws NumberFormatException.
     */
    private static LivingEntity zombie(String summonLine) {
        String out = TestHost.run(summonLine);
        int id = Integer.parseInt(out.replaceAll("(?s).*\\(id (\\d+)\\).*", "$1"));
        return (LivingEntity) TestHost.host().level().m_6815_(id);
    }

    /**
     * Compares each inventory stack's registry key as text; String.valueOf turns a missing key
     * into "null" instead of throwing.
     */
    private static boolean hasItem(String id) {
        for (ItemStack s : player().m_150109_().f_35974_) {
            if (!s.m_41619_() && id.equals(String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_())))) return true;
        }
        return false;
    }

    @Test
    void timeRebornWeaponAddsDamageSlownessAndCapturesOnDeath() {
        LivingEntity z = zombie("/summon minecraft:zombie 700 64 5");
        // Baseline: a plain trident hit deals 1.0, taking the zombie from 20 to 19, and adds no
        // effect.
        String plain = TestHost.run("/give @s minecraft:trident", "attack " + z.m_19879_());
        assertTrue(plain.contains("for 1.0: hurt, health 19.0"), plain);
        assertTrue(z.m_21220_().isEmpty(), "no enchantment, no slowness");

        // Level 9 is refused with the maximum-level message, so only level 1 is applied; after ten
        // ticks the next hit takes health from 19 to 16, 3 more than the plain hit, and adds
        // slowness 1 for 100 ticks.
        String out = TestHost.run("/enchant @s chrono:time_reborn 9", "/enchant @s chrono:time_reborn 1", "tick 10", "attack " + z.m_19879_());
        assertTrue(out.contains("9 is higher than the maximum level of 5 supported by that enchantment"), out);
        assertTrue(out.contains("health 16.0"), out);
        assertEquals("[slowness 1/100]", effects(z));

        // 25% per qualifying kill: kill zombies by hand until one leaves a device holding it.
        ItemEntity device = null;
        // Each round summons a fresh zombie at x 710, hits it up to eight times ten ticks apart
        // until it dies, then scans for a live device item east of x 709. At 25% per kill, missing
        // in all 60 rounds has odds of 0.75^60, about 3 in 100 million.
        for (int i = 0; i < 60 && device == null; i++) {
            LivingEntity v = zombie("/summon minecraft:zombie 710 64 5");
            for (int k = 0; k < 8 && v.m_6084_(); k++) TestHost.run("attack " + v.m_19879_(), "tick 10");
            for (Entity e : TestHost.host().level().m_8583_()) {
                if (e instanceof ItemEntity item && !item.m_213877_() && item.m_20185_() > 709
                        && "chrono:time_reborn_device".equals(String.valueOf(ForgeRegistries.ITEMS.getKey(item.m_32055_().m_41720_())))) {
                    device = item;
                }
            }
        }
        assertNotNull(device, "no Time Reborn Device in 60 kills");
        // The device's tag has to name the captured mob type, so its text must contain "zombie".
        assertTrue(device.m_32055_().m_41783_().toString().contains("zombie"), device.m_32055_().m_41783_().toString());
        // Clears zombies and dropped items so the x > 709 item scan and later tests start from an
        // empty area.
        TestHost.run("/kill @e[type=minecraft:zombie]", "/kill @e[type=minecraft:item]", "tick 20");
    }

    /**
     * Finds the listing line that starts with the id plus a space, so id 1 does not match 12, and
     * keeps the text after the last "effects " (greedy .*), for example "[slowness 1/100]"; ""
     * when the entity is not listed.
     */
    private static String effects(LivingEntity e) {
        return TestHost.run("entities").lines().filter(l -> l.startsWith(e.m_19879_() + " "))
                .map(l -> l.replaceAll(".*effects ", "")).findFirst().orElse("");
    }

    @Test
    void timeRebornChestplateSavesAFatalHitThenCoolsDown() {
        // A 25 hit on a 20-health player would kill; with the enchanted chestplate health stays at
        // 20, the cooldown packet is sent, and a rewind starts.
        String out = TestHost.run("/give @s minecraft:iron_chestplate", "/enchant @s chrono:time_reborn 1", "use", "hurt 25");
        assertTrue(out.contains("S->C TimeRebornCooldownPacket to PLAYER [Player]"), out);
        assertTrue(out.contains("hurt 25.0 (generic): hurt, health 20.0 -> 20.0"), out);
        assertTrue(player().m_6844_(EquipmentSlot.CHEST).m_41793_());
        // Waits up to 400 single ticks for the rewind to finish before hitting again.
        for (int i = 0; i < 400 && TimeManager.get().isRewinding(); i++) TestHost.run("tick 1");
        assertFalse(TimeManager.get().isRewinding());

        // Straight after the rewind the same hit is not saved: no packet, and the player dies and
        // respawns, so the cooldown is still running.
        String again = TestHost.run("hurt 25");
        assertFalse(again.contains("TimeRebornCooldownPacket"), again);
        assertTrue(again.contains("Player died; respawning"), again);
    }

    @Test
    void empHitArmsExtraDamageForSixtyTicks() {
        // The extra 3 EMP damage is dealt inside the hit that triggers it, so the victim's
        // invulnerability lets through only its part above that hit's 2.
        String out = TestHost.run("hurt 2 chrono:emp", "tick 10", "hurt 2");
        assertTrue(out.contains("health 18.0 -> 15.0"), out);
        assertTrue(player().getPersistentData().m_128471_("Chrono_IsEmpActive"));
        // After 61 more ticks the sixty-tick window has ended, so a 2 hit costs exactly 2, 15 to
        // 13, and the expiry key has been removed.
        String later = TestHost.run("tick 61", "hurt 2");
        assertTrue(later.contains("health 15.0 -> 13.0"), later);
        assertFalse(player().getPersistentData().m_128441_("Chrono_EmpExpiry"));
    }

    @Test
    void maltruantPartsGiveTheirBonusesOnAChronosapien() {
        ServerPlayer p = player();
        // With the chronosapien tag and all four parts in their own slots, one tick lets the
        // handler apply the set's bonuses.
        TestHost.run("/tag @s add Clockwork_Activate", "wear head chrono:maltruant_key_block", "wear chest chrono:maltruant_part2_block",
                "wear legs chrono:maltruant_part1_block", "wear feet chrono:maltruant_hex_block", "tick 1");
        Scoreboard sb = p.m_36329_();
        Objective r = sb.m_83477_("chrono_r");
        assertNotNull(r);
        // The handler writes 100 to the chrono_r score and 0 to chrono_g, and sets the glow
        // override flag while the key is on the head.
        assertEquals(100, sb.m_83471_(p.m_6302_(), r).m_83400_());
        assertEquals(0, sb.m_83471_(p.m_6302_(), sb.m_83477_("chrono_g")).m_83400_());
        assertTrue(p.getPersistentData().m_128471_("ChronoMaltruantKeyGlowOverrideActive"));
        String out = TestHost.run("/attribute @s minecraft:generic.armor get", "/attribute @s minecraft:generic.attack_damage get",
                "/attribute @s minecraft:generic.max_health get", "/tag @s list", "hurt 4", "tick 10", "hurt 4", "tick 10", "hurt 4 minecraft:arrow");
        assertTrue(out.contains("generic.armor for Player is 14.0"), out);
        assertTrue(out.contains("generic.attack_damage for Player is 3.0"), out);
        assertTrue(out.contains("generic.max_health for Player is 24.0"), out);
        assertTrue(out.contains("Clockwork_MaltruantPart1Equipped"), out);
        // The two melee hits of 4 ten ticks apart cost 4 and then 3.4 (24 -> 20 -> 16.6), and the
        // arrow hit of 4 costs nothing.
        assertTrue(out.contains("health 24.0 -> 20.0") && out.contains("health 20.0 -> 16.6"), out);
        assertTrue(out.contains("hurt 4.0 (arrow): hurt, health 16.6 -> 16.6"), out);
        assertTrue(p.getPersistentData().m_128441_("Chrono_MaltruantEquipmentBackup_legs"));

        // Taking the key off the head clears the glow override on the next tick, while the armour
        // value stays 14.
        String off = TestHost.run("wear head air", "tick 1", "/attribute @s minecraft:generic.armor get");
        assertFalse(p.getPersistentData().m_128471_("ChronoMaltruantKeyGlowOverrideActive"));
        assertTrue(off.contains("is 14.0"), off);
    }

    @Test
    void chronosapienArmourRulesEjectWrongSlotsAndForms() {
        ServerPlayer p = player();
        // Not a chronosapien: a worn part goes back to the inventory.
        TestHost.run("wear legs chrono:maltruant_part1_block", "tick 1");
        assertTrue(p.m_6844_(EquipmentSlot.LEGS).m_41619_());
        assertTrue(hasItem("chrono:maltruant_part1_block"));
        // A chronosapien wearing a part in the wrong slot gets it back as well.
        TestHost.run("/tag @s add Clockwork_Activate", "wear legs chrono:maltruant_key_block", "tick 1");
        assertTrue(p.m_6844_(EquipmentSlot.LEGS).m_41619_());
        assertTrue(hasItem("chrono:maltruant_key_block"));
        // The 10k form is incompatible: the worn chest part is ejected and its backup dropped.
        String out = TestHost.run("wear chest chrono:maltruant_part2_block", "tick 1", "/tag @s add Clockwork_10k", "tick 1",
                "/attribute @s minecraft:generic.max_health get");
        assertTrue(p.m_6844_(EquipmentSlot.CHEST).m_41619_());
        assertTrue(hasItem("chrono:maltruant_part2_block"));
        assertFalse(p.getPersistentData().m_128441_("Chrono_MaltruantEquipmentBackup_chest"));
        // Leaving through the 10k form must send a SuppressHealthFeedbackPacket and bring max
        // health back to 20.
        assertTrue(out.contains("SuppressHealthFeedbackPacket") && out.contains("max_health for Player is 20.0"), out);
    }

    @Test
    void beamHitDebuffsThePlayer() {
        // A beam hit sends the impact pulse packet and adds exactly three effects, each for 60
        // ticks.
        String out = TestHost.run("hurt 2 chrono_machina:chronosapien_beam");
        assertTrue(out.contains("S->C ChronoImpactPulsePacket to PLAYER"), out);
        assertEquals(3, player().m_21220_().size());
        assertEquals("[mining_fatigue 2/60, slowness 3/60, weakness 1/60]", effects(player()));
        TestHost.run("tick 20");
    }

    @Test
    void removeTagKicksThePlayerOnTheTwentiethTick() {
        // "Remov" causes no disconnect within 20 ticks, so the handler matches the whole tag name;
        // "Remove" brings the chat line and disconnect message within 20 ticks, and the tag is
        // gone afterwards.
        String miss = TestHost.run("/tag @s add Remov", "tick 20");
        assertFalse(miss.contains("disconnected"), miss);
        String out = TestHost.run("/tag @s add Remove", "tick 20");
        assertTrue(out.contains("[chat] §cPlayer Player has been removed from MC timeline."), out);
        assertTrue(out.contains("[server] Player disconnected: §aYou return real life timeline :D"), out);
        assertFalse(player().m_19880_().contains("Remove"));
    }

    @Test
    void shipFusionEndsWithoutThePowerAndBucketNeedsAFusion() {
        ServerPlayer p = player();
        // Sneak-use with an empty bucket and no fusion: the bucket is left alone.
        String none = TestHost.run("/give @s minecraft:bucket", "sneak on", "use");
        assertTrue(none.contains("use 1 minecraft:bucket"), none);
        assertTrue(hasItem("minecraft:bucket"));
        // A fusion (as the ship starts it on its owner) ends at once without the upgrade tag: the ship comes back.
        p.m_7678_(730, 64, 5, 0, 0);
        CompoundTag ship = new CompoundTag();
        ship.m_128405_("Variant", 1);
        // Called directly, as the ship would call it on its owner; it stores FusedShipData in the
        // player's persistent data.
        ShipUpgradeFusionHandler.startFusion(p, ship, 0xFF67FF3D);
        assertTrue(p.getPersistentData().m_128441_("chrono_machina:FusedShipData"));
        // Without the upgrade tag the next tick ends the fusion, deletes that data and puts a ship
        // back at the player's x 730.
        String out = TestHost.run("sneak off", "tick 1", "entities");
        assertFalse(p.getPersistentData().m_128441_("chrono_machina:FusedShipData"));
        assertTrue(out.contains("chrono:ship at 730"), out);
        TestHost.run("/kill @e[type=chrono:ship]", "tick 20");
    }
}
