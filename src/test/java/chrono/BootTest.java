/*
 * Boots the shared test host and checks what the mod sets up at start-up: its registries, the
 * default attribute table, the command tree and the network channel. The checks read both live
 * objects and the boot log. It then replays a short chat session and checks each printed result.
 * Every registry count goes through chronoIds, so only entries in the chrono namespace are
 * counted. The string checks rely on the exact text that TestHost prints.
 */
package chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.entity.EntityRegistry;

import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

import org.junit.jupiter.api.Test;

/** Issue 5: the start as the host runs it, and the README's first session. */
class BootTest {

    /**
     * Keeps the keys whose m_135827_ is "chrono" and maps each to its m_135815_ string. The result
     * is a Set, so a name seen twice counts once, and the sizes asserted below are counts of
     * distinct names.
     */
    private static <V> Set<String> chronoIds(IForgeRegistry<V> registry) {
        return registry.getKeys().stream().filter(id -> id.m_135827_().equals("chrono"))
                .map(ResourceLocation::m_135815_).collect(Collectors.toSet());
    }

    @Test
    void bootRegistersTheModsContentCommandsAndPackets() {
        String boot = TestHost.bootLog();
        TestHost.host();

        Set<String> blocks = chronoIds(ForgeRegistries.BLOCKS);
        // The Set itself is the failure message, so a wrong count prints the names that were
        // actually found.
        assertEquals(21, blocks.size(), blocks.toString());
        assertTrue(blocks.containsAll(List.of("chronosapien_time_bomb", "maltruant_key_block", "maltruant_part1_block")), blocks.toString());
        Set<String> items = chronoIds(ForgeRegistries.ITEMS);
        assertEquals(39, items.size(), items.toString());
        assertTrue(items.containsAll(List.of("galvan_compass", "galvan_emp", "ship_bucket", "chronosapien_time_bomb_block")), items.toString());
        assertEquals(40, chronoIds(ForgeRegistries.SOUND_EVENTS).size());
        assertEquals(Set.of("time_reborn"), chronoIds(ForgeRegistries.ENCHANTMENTS));
        assertEquals(Set.of("red_lightning", "emp_wave", "kirara_hoshi_star", "red_enchant_spark", "exo_skull_charge_smoke"),
                chronoIds(ForgeRegistries.PARTICLE_TYPES));
        assertEquals(6, chronoIds(ForgeRegistries.BLOCK_ENTITY_TYPES).size());

        // Entity types carry the id they are registered under, even one built with a bare name.
        Set<String> entities = chronoIds(ForgeRegistries.ENTITY_TYPES);
        assertEquals(13, entities.size(), entities.toString());
        assertEquals(new ResourceLocation("chrono", "kirara_hoshi"), EntityType.m_20613_(EntityRegistry.KIRARA_HOSHI.get()));
        assertTrue(boot.contains("[boot] EntityAttributeCreationEvent: attributes for 6 entity types"), boot);
        assertEquals(250.0, DefaultAttributes.m_22297_(EntityRegistry.TIME_BEAST.get()).m_22245_(Attributes.f_22276_));
        // The boot line says only 6 of the 13 entity types get attributes, so SHIP is expected in
        // the m_22301_ table and TIME_PORTAL is not.
        assertTrue(DefaultAttributes.m_22301_(EntityRegistry.SHIP.get()));
        assertFalse(DefaultAttributes.m_22301_(EntityRegistry.TIME_PORTAL.get()));

        // Walks the server's Brigadier tree: first the root's children named "chrono", then the
        // names of their children. The verbs are therefore the first word after /chrono.
        Set<String> verbs = TestHost.host().server().m_129892_().m_82094_().getRoot().getChildren().stream()
                .filter(n -> n.getName().equals("chrono")).flatMap(n -> n.getChildren().stream())
                .map(CommandNode::getName).collect(Collectors.toSet());
        assertTrue(verbs.containsAll(List.of("rewindTime", "setGray", "settickrate", "pausetime", "whitelist", "locate",
                "grayblock", "grayFade", "beamImpact", "skillPulse", "selfUpgrade", "discardEntity")), verbs.toString());

        // The log lists each message with its index. With 12 messages the indices run from 0 to
        // 11, so the list opens with HurtSoundSyncPacket and closes with GrayscaleBlockPacket.
        assertTrue(boot.contains("[boot] network channel chrono:main: 12 messages (0 HurtSoundSyncPacket S->C,"), boot);
        assertTrue(boot.contains("5 TimeBombActionPacket C->S") && boot.contains("11 GrayscaleBlockPacket S->C)"), boot);
    }

    @Test
    void readmeSessionPrintsEachResultAndTheRangeError() {
        String out = TestHost.run("/tp 850 64 25", "/chrono rewindTime 2", "tick 50", "/chrono settickrate 0.5",
                "/chrono pausetime true", "/chrono rewindTime 30", "/chrono pausetime false", "/chrono settickrate 1", "/tp 0 64 0");
        // Cuts the output from the rewind's echo line up to the next command's echo. The count
        // below therefore covers only the rewind and the 50 ticks after it.
        String rewind = out.substring(out.indexOf("> /chrono rewindTime 2"), out.indexOf("> /chrono settickrate 0.5"));
        // The rewind greys the screen, and 40 ticks later restores it.
        assertEquals(2, rewind.split("S->C GrayScalePacket to PLAYER \\[Player]", -1).length - 1, rewind);
        assertTrue(out.contains("[chat] Local tickrate set to 0.5 within 32 blocks"), out);
        assertTrue(out.contains("[chat] Local time paused."), out);
        // 30 is above the argument's upper bound of 20.0, so the error line follows straight after
        // the echoed command.
        assertTrue(out.contains("> /chrono rewindTime 30\n[chat] Double must not be more than 20.0, found 30.0"), out);
        assertTrue(out.contains("[chat] Time resumed."), out);
        // No line of the whole session may be an error, the closing resets included.
        assertFalse(out.contains("[error]"), out);
    }
}
