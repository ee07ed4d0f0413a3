/*
 * Exercises the mod's items through console actions on the shared host player and asserts on
 * command output, held and worn stacks, persistent data, attributes, blocks and entities near
 * given points. Each test works in its own patch of x 300..399 so entities and blocks from
 * different tests do not meet, and each removes what it spawned or placed. After every test, undo
 * empties the slots, drops Clockwork_/Clock_ tags and Chrono_Gear_/Chrono_Maltruant keys, then
 * calls refreshAttributes so gear bonuses from one test do not survive into the next. Helpers list
 * entities of one type in a square around a point and read the block id at a position.
 */
package chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.entity.ShipEntity;
import chrono.item.GalvanEmpItem;
import chrono.item.ItemRegistry;
import chrono.item.TimeRebornDevice;
import chrono.world.KeyLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.RecordItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Items (jobs ITM-3..ITM-15) driven at the console in x 300..399, z 0..50. */
class ItemJobsTest {
  private static final String[] GEAR_KEYS = {"Chrono_Gear_Attack", "Chrono_Gear_Armor", "Chrono_Gear_Toughness", "Chrono_Gear_Health"};

  private static ServerPlayer player() { return TestHost.host().player(); }
  private static ServerLevel level() { return TestHost.host().level(); }

  /**
   * A square match on x and z only, y ignored, that skips entities for which m_213877_ is true;
   * summoned mobs sit at block centres, so a zombie summoned at 363 30 is found at 363.5, 30.5
   * with r 0.1.
   */
  private static List<Entity> near(String type, double x, double z, double r) {
    List<Entity> found = new ArrayList<>();
    for (Entity e : level().m_8583_()) {
      if (!e.m_213877_() && EntityType.m_20613_(e.m_6095_()).toString().equals(type)
          && Math.abs(e.m_20185_() - x) <= r && Math.abs(e.m_20189_() - z) <= r) found.add(e);
    }
    return found;
  }

  /**
   * Registry id of the block at the position as text, for example "minecraft:air".
   */
  private static String block(int x, int y, int z) {
    return String.valueOf(ForgeRegistries.BLOCKS.getKey(level().m_8055_(new net.minecraft.core.BlockPos(x, y, z)).m_60734_()));
  }

  @AfterEach
  void undo() {
    ServerPlayer p = player();
    for (EquipmentSlot slot : EquipmentSlot.values()) p.m_8061_(slot, ItemStack.f_41583_);
    for (int i = 0; i < p.m_150109_().f_35974_.size(); i++) p.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
    // The tag set and key set are copied into lists first because entries are removed while
    // looping; walking the live collections would risk ConcurrentModificationException.
    for (String tag : new ArrayList<>(p.m_19880_())) if (tag.startsWith("Clockwork_") || tag.startsWith("Clock_")) p.m_20137_(tag);
    CompoundTag data = p.getPersistentData();
    for (String key : new ArrayList<>(data.m_128431_())) if (key.startsWith("Chrono_Gear_") || key.startsWith("Chrono_Maltruant")) data.m_128473_(key);
    // Runs after the Chrono_Gear_ keys are gone, so the attribute modifiers they fed are
    // recomputed without them.
    chrono.event.GearItemEventHandler.refreshAttributes(p);
    p.m_150110_().f_35937_ = false;
    p.m_21153_(p.m_21233_());
    TestHost.run("sneak off", "/tp 0 64 0");
  }

  @Test
  void gearUseAddsOneBonusThatTheTickHandlerKeepsOnlyWithTheTag() {
    String out = TestHost.run("/tp 340 64 20", "/tag @s add Clockwork_Activate", "wear mainhand chrono:timeclock_gear", "use", "tick 20");
    assertTrue(out.contains("msg.chrono.gear_success"), out);
    assertTrue(player().m_21205_().m_41619_(), "one gear used up");
    CompoundTag data = player().getPersistentData();
    // Attack is stored as 1 per gear and the other three as 2, so halving those makes any single
    // bonus sum to 1.0: Armor 2 gives 2 / 2 = 1. Two bonuses or none fail the check.
    double total = data.m_128459_("Chrono_Gear_Attack") + data.m_128459_("Chrono_Gear_Armor") / 2
        + data.m_128459_("Chrono_Gear_Toughness") / 2 + data.m_128459_("Chrono_Gear_Health") / 2;
    assertEquals(1.0, total, "exactly one random bonus");
    double bonus = 0;
    // Sums value minus base over the four attributes: one gear adds 1 through attack or 2 through
    // any of the others.
    for (var a : List.of(Attributes.f_22281_, Attributes.f_22284_, Attributes.f_22285_, Attributes.f_22276_)) {
      bonus += player().m_21133_(a) - player().m_21051_(a).m_22115_();
    }
    assertTrue(bonus == 1.0 || bonus == 2.0, "attribute modifier applied: " + bonus);

    // Without a Clockwork tag the gear passes and stays; the 20-tick refresh removes the bonus.
    out = TestHost.run("/tag @s remove Clockwork_Activate", "wear mainhand chrono:timeclock_gear", "use", "tick 20");
    assertTrue(out.contains("server PASS"), out);
    // The gear is not used up when it passes, so the stack still holds 1.
    assertEquals(1, player().m_21205_().m_41613_());
    for (var a : List.of(Attributes.f_22281_, Attributes.f_22284_, Attributes.f_22285_, Attributes.f_22276_)) {
      assertEquals(player().m_21051_(a).m_22115_(), player().m_21133_(a), "bonus removed");
    }
  }

  @Test
  void aRaisedGearHealthBonusHealsOnlyByTheRaise() {
    // With a health bonus of 2 applied, health is set to 10 and the bonus raised to 4; after the
    // next 20-tick refresh health is 12, healing only the raise of 2 rather than the full 4.
    player().m_20049_("Clockwork_Activate");
    player().getPersistentData().m_128347_("Chrono_Gear_Health", 2);
    TestHost.run("tick 20");
    player().m_21153_(10);
    player().getPersistentData().m_128347_("Chrono_Gear_Health", 4);
    TestHost.run("tick 20");
    assertEquals(12.0F, player().m_21223_());
  }

  @Test
  void compassLocatesPartsWhenSneaking() {
    TestHost.run("/tp 345 64 25", "wear mainhand chrono:galvan_compass");
    TestHost.run("/setblock 348 64 25 chrono:maltruant_key_block", "sneak on");
    String located = "";
    // The compass can need several uses before it reports the key, so up to six uses are tried
    // until the output names it.
    for (int i = 0; i < 6 && !located.contains("Maltruant Key"); i++) located = TestHost.run("use");
    assertTrue(located.contains("Located : §4Maltruant Key"), located);
    assertEquals(new net.minecraft.core.BlockPos(348, 64, 25), KeyLocationManager.getLocked());
    // While sneaking with the compass held, a single tick repeats the located message on the
    // action bar.
    assertTrue(TestHost.run("tick 1").contains("[client actionbar] Located : §4Maltruant Key"), "sneak-hold repeats it");
    TestHost.run("sneak off", "wear mainhand air", "/setblock 348 64 25 minecraft:air");
  }

  @Test
  void empTogglesDrainsAndRipplesTheZombieThenTurnsItselfOffWhenEmpty() {
    TestHost.run("/tp 360 64 30", "/summon minecraft:zombie 363 64 30", "wear mainhand chrono:galvan_emp");
    Entity zombie = near("minecraft:zombie", 363.5, 30.5, 0.1).get(0);
    // After 60 ticks switched on, the value read by m_41773_ is 60, one energy per tick, and
    // ripples at 0.1 per hit leave the zombie between 19 and 20.
    String out = TestHost.run("use", "tick 60");
    ItemStack emp = player().m_21205_();
    assertTrue(out.contains("server CONSUME"), out);
    assertTrue(GalvanEmpItem.isEnabled(emp));
    assertEquals(60, emp.m_41773_(), "one energy per tick");
    float health = ((net.minecraft.world.entity.LivingEntity) zombie).m_21223_();
    assertTrue(health < 20.0F && health > 19.0F, "0.1 per ripple hit: " + health);
    assertEquals(20.0F, player().m_21223_(), "holder without a Clockwork tag is skipped");
    // A second use switches it off, and 30 more ticks leave the value at 60.
    TestHost.run("use", "tick 30");
    assertFalse(GalvanEmpItem.isEnabled(player().m_21205_()));
    assertEquals(60, player().m_21205_().m_41773_(), "no drain while off");

    // Nearly empty: it switches itself off at 2400; an empty EMP refuses to turn on.
    player().m_21205_().m_41721_(2399);
    TestHost.run("use", "tick 2");
    assertFalse(GalvanEmpItem.isEnabled(player().m_21205_()));
    assertEquals(2400, player().m_21205_().m_41773_());
    out = TestHost.run("use");
    assertTrue(out.contains("server FAIL"), out);
    assertFalse(GalvanEmpItem.isEnabled(player().m_21205_()));
    zombie.m_146870_();
  }

  @Test
  void empInTheOffHandOnlyRechargesWithAnUpgradeCrystal() {
    // Without an upgrade crystal the off-hand use toggles instead of recharging.
    TestHost.run("/tp 365 64 30", "wear offhand chrono:galvan_emp");
    // With no upgrade crystal, use on an EMP at 1000 switches it on and leaves the value at 1000.
    player().m_21206_().m_41721_(1000);
    String out = TestHost.run("use");
    assertTrue(out.contains("use offhand 1 chrono:galvan_emp: client SUCCESS, server CONSUME"), out);
    assertEquals(1000, player().m_21206_().m_41773_(), "no recharge");
    assertTrue(GalvanEmpItem.isEnabled(player().m_21206_()));
  }

  @Test
  void shipBucketReleasesAnUntamedShipForSurvivalAndGivesTheBucketBack() {
    TestHost.run("/tp 370 64 30");
    // The click targets the block at y 63 below the player's level; the ship appears on it at
    // 376.5, 30.5, untamed, and the hand holds a plain bucket.
    String out = TestHost.run("wear mainhand chrono:ship_bucket", "useon 376 63 30");
    assertTrue(out.contains("server CONSUME (item)"), out);
    assertEquals("minecraft:bucket", String.valueOf(ForgeRegistries.ITEMS.getKey(player().m_21205_().m_41720_())));
    List<Entity> wild = near("chrono:ship", 376.5, 30.5, 0.1);
    assertEquals(1, wild.size());
    assertFalse(((ShipEntity) wild.get(0)).m_21824_());
    wild.get(0).m_146870_();
  }

  @Test
  void shipEggSpawnsAShipOnTheClickedFaceAndIsUsedUp() {
    // The egg is used up and exactly one ship stands on the clicked block.
    String out = TestHost.run("/tp 320 64 10", "wear mainhand chrono:ship_spawn_egg", "useon 322 63 10");
    assertTrue(out.contains("server CONSUME (item)"), out);
    assertTrue(player().m_21205_().m_41619_(), "egg used");
    List<Entity> ships = near("chrono:ship", 322.5, 10.5, 0.1);
    assertEquals(1, ships.size());
    ships.get(0).m_146870_();
  }

  @Test
  void timeRebornDeviceRespawnsItsCapturedMobOnceAndAnEmptyOneFails() {
    TestHost.run("/tp 380 64 30", "/summon minecraft:zombie 384 64 30");
    Mob zombie = (Mob) near("minecraft:zombie", 384.5, 30.5, 0.1).get(0);
    // The captured zombie is at 4 health; the reborn one at full 20 health shows the device does
    // not restore the captured health.
    zombie.m_21153_(4.0F);
    UUID oldId = zombie.m_20148_();
    ItemStack device = TimeRebornDevice.createCapturedItem(zombie);
    zombie.m_146870_();

    // A device with nothing captured fails and stays in the hand.
    String out = TestHost.run("wear mainhand chrono:time_reborn_device", "use");
    assertTrue(out.contains("server FAIL"), "no captured mob: " + out);
    assertEquals(1, player().m_21205_().m_41613_(), "kept");

    player().m_8061_(EquipmentSlot.MAINHAND, device);
    // The captured device is consumed and one zombie appears within 3 of the player at 380.5,
    // 30.5, with a new UUID, persistent and with no target.
    out = TestHost.run("use");
    assertTrue(out.contains("server CONSUME"), out);
    assertTrue(player().m_21205_().m_41619_(), "consumed");
    List<Entity> back = near("minecraft:zombie", 380.5, 30.5, 3.0);
    assertEquals(1, back.size());
    Mob reborn = (Mob) back.get(0);
    assertNotEquals(oldId, reborn.m_20148_());
    assertEquals(20.0F, reborn.m_21223_());
    assertTrue(reborn.m_21532_(), "persistent");
    assertNull(reborn.m_5448_());
    reborn.m_146870_();
  }

  @Test
  void partItemsGoIntoTheirArmourSlotForAChronosapienOnly() {
    TestHost.run("/tp 385 64 35");
    // Without Clockwork_Activate the part use passes and nothing is worn.
    String out = TestHost.run("wear mainhand chrono:maltruant_part1_block", "use");
    assertTrue(out.contains("server PASS"), "not a chronosapien: " + out);
    assertTrue(player().m_6844_(EquipmentSlot.LEGS).m_41619_());

    TestHost.run("/tag @s add Clockwork_Activate");
    // Each part and the slot it must fill; after each use the main hand is empty.
    String[][] parts = {{"maltruant_part1_block", "LEGS"}, {"maltruant_part2_block", "CHEST"}, {"maltruant_key_block", "HEAD"},
        {"maltruant_gear_block", "FEET"}};
    for (String[] part : parts) {
      out = TestHost.run("wear mainhand chrono:" + part[0], "use");
      assertTrue(out.contains("server CONSUME"), out);
      ItemStack worn = player().m_6844_(EquipmentSlot.valueOf(part[1]));
      assertEquals("chrono:" + part[0], String.valueOf(ForgeRegistries.ITEMS.getKey(worn.m_41720_())));
      assertTrue(player().m_21205_().m_41619_());
    }
    // A second key is refused while one is on the head.
    out = TestHost.run("wear mainhand chrono:maltruant_key_block", "use");
    assertTrue(out.contains("server PASS"), out);
    assertEquals(1, player().m_21205_().m_41613_());
  }

  @Test
  void droppedPartItemPlacesItsBlockOnceGrounded() {
    TestHost.run("/tp 390 64 40", "wear mainhand chrono:maltruant_hex_block");
    // After one tick the dropped item is still an entity and the block below the drop point is
    // still air.
    String out = TestHost.run("drop", "tick 1");
    assertTrue(out.contains("drop 1 chrono:maltruant_hex_block as minecraft:item"), out);
    assertEquals(1, near("minecraft:item", 390.5, 40.5, 0.5).size(), "still falling");
    assertEquals("minecraft:air", block(390, 64, 40));
    // Within 30 ticks the item lands, places its block and is discarded.
    TestHost.run("tick 30");
    assertEquals("chrono:maltruant_hex_block", block(390, 64, 40));
    assertTrue(near("minecraft:item", 390.5, 40.5, 0.5).isEmpty(), "item entity discarded");
    // The part item's entity lifespan is Integer.MAX_VALUE, so a dropped part does not despawn by
    // age before it is placed.
    assertEquals(Integer.MAX_VALUE, new ItemStack(ItemRegistry.MALTRUANT_HEX_ITEM.get()).m_41720_().getEntityLifespan(ItemStack.f_41583_, level()));
    TestHost.run("/setblock 390 64 40 minecraft:air");
  }

  @Test
  void creativeTabHoldsThirtyEightEntriesEndingWithTimeRebornBook() {
    // The boot log must report 38 entries; reposting the build event into a fresh list gives the
    // same 38, with index 37 the enchanted book.
    assertTrue(TestHost.bootLog().contains("creative tab chrono:chronosapien_tab: 38 entries"));
    List<ItemStack> entries = new ArrayList<>();
    TestHost.host().modBus().post(new BuildCreativeModeTabContentsEvent(Chrono.CHRONOSAPIEN_TAB.get(), entries));
    assertEquals(38, entries.size());
    ItemStack book = entries.get(37);
    assertEquals("minecraft:enchanted_book", String.valueOf(ForgeRegistries.ITEMS.getKey(book.m_41720_())));
    // List type 10 is the NBT compound type; the first stored enchantment must be time_reborn at
    // level 1.
    CompoundTag stored = book.m_41783_().m_128437_("StoredEnchantments", 10).m_128728_(0);
    assertEquals("chrono:time_reborn", stored.m_128461_("id"));
    assertEquals(1, stored.m_128451_("lvl"));
    assertNotNull(entries.stream().filter(s -> s.m_41720_() == ItemRegistry.DISC_TIMEBEAST.get()).findFirst().orElse(null));
    assertTrue(ItemRegistry.DISC_MALTRUANT_P3.get() instanceof RecordItem);
  }

}
