// Part of the stand-in host (a stand-in for the game that loads a Forge mod): the data-driven registries a level's
// RegistryAccess holds, as the game loads them from the vanilla data pack and the mods' data packs. Only damage types
// are served: vanilla's built-in list, plus every data/<namespace>/damage_type/<name>.json found in the mod's files.
package standin.host;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

/**
 * Built-in vanilla damage types plus the mod's own, bound into a level's registry. The game lists
 * damage_type folders recursively, but here only JSON files directly inside
 * data/<namespace>/damage_type/ are read. Only message_id and exhaustion are taken from a file, so
 * any scaling, effects or death_message_type it sets are ignored.
 */
final class DataRegistries {
  // Vanilla 1.20.1 damage types: id, message id, exhaustion.
  private static final Object[][] VANILLA_DAMAGE_TYPES = {
    {"in_fire", "inFire", 0.1F}, {"lightning_bolt", "lightningBolt", 0.1F}, {"on_fire", "onFire", 0.0F},
    {"lava", "lava", 0.1F}, {"hot_floor", "hotFloor", 0.1F}, {"in_wall", "inWall", 0.0F},
    {"cramming", "cramming", 0.0F}, {"drown", "drown", 0.0F}, {"starve", "starve", 0.0F},
    {"cactus", "cactus", 0.1F}, {"fall", "fall", 0.0F}, {"fly_into_wall", "flyIntoWall", 0.0F},
    {"out_of_world", "outOfWorld", 0.0F}, {"generic", "generic", 0.0F}, {"magic", "magic", 0.0F},
    {"wither", "wither", 0.0F}, {"dragon_breath", "dragonBreath", 0.0F}, {"dry_out", "dryout", 0.1F},
    {"sweet_berry_bush", "sweetBerryBush", 0.1F}, {"freeze", "freeze", 0.0F}, {"stalagmite", "stalagmite", 0.0F},
    {"falling_block", "fallingBlock", 0.1F}, {"falling_anvil", "anvil", 0.1F}, {"falling_stalactite", "fallingStalactite", 0.1F},
    {"sting", "sting", 0.1F}, {"mob_attack", "mob", 0.1F}, {"mob_attack_no_aggro", "mob", 0.1F},
    {"player_attack", "player", 0.1F}, {"arrow", "arrow", 0.1F}, {"trident", "trident", 0.1F},
    {"mob_projectile", "mob", 0.1F}, {"fireworks", "fireworks", 0.1F}, {"fireball", "fireball", 0.1F},
    {"unattributed_fireball", "onFire", 0.1F}, {"wither_skull", "witherSkull", 0.1F}, {"thrown", "thrown", 0.1F},
    {"indirect_magic", "indirectMagic", 0.0F}, {"thorns", "thorns", 0.1F}, {"explosion", "explosion", 0.1F},
    {"player_explosion", "explosion.player", 0.1F}, {"sonic_boom", "sonic_boom", 0.0F},
    {"bad_respawn_point", "badRespawnPoint", 0.1F}, {"outside_border", "outsideBorder", 0.0F},
    {"generic_kill", "genericKill", 0.0F},
  };

  private final Map<ResourceLocation, DamageType> damageTypes = new LinkedHashMap<>();

  private DataRegistries() {
  }

  static DataRegistries load(Path modRoot, PrintStream out) {
    DataRegistries d = new DataRegistries();
    for (Object[] row : VANILLA_DAMAGE_TYPES) {
      d.damageTypes.put(new ResourceLocation((String) row[0]), new DamageType((String) row[1], (Float) row[2]));
    }
    List<String> fromMod = new ArrayList<>();
    Path data = modRoot.resolve("data");
    if (Files.isDirectory(data)) {
      try (Stream<Path> files = Files.walk(data)) {
        for (Path f : (Iterable<Path>) files::iterator) {
          Path rel = data.relativize(f);
          if (rel.getNameCount() != 3 || !rel.getName(1).toString().equals("damage_type") || !f.toString().endsWith(".json")) continue;
          String ns = rel.getName(0).toString();
          String name = rel.getName(2).toString().replaceFirst("\\.json$", "");
          JsonObject json = JsonParser.parseString(Files.readString(f)).getAsJsonObject();
          float exhaustion = json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F;
          d.damageTypes.put(new ResourceLocation(ns, name), new DamageType(json.get("message_id").getAsString(), exhaustion));
          fromMod.add(ns + ":" + name);
        }
      } catch (IOException | RuntimeException e) {
        out.println("[server] reading damage types from " + data + " failed: " + e);
      }
    }
    out.println("[server] damage types: " + d.damageTypes.size() + " (" + (fromMod.isEmpty() ? "none" : String.join(", ", fromMod))
        + " from the mod's data)");
    return d;
  }

  void bind(Level level) {
    Registry<DamageType> reg = level.m_9598_().m_175515_(Registries.f_268580_);
    if (!(reg instanceof MappedRegistry<DamageType> mapped)) return;
    for (Map.Entry<ResourceLocation, DamageType> e : damageTypes.entrySet()) {
      mapped.m_255290_(ResourceKey.m_135785_(Registries.f_268580_, e.getKey()), e.getValue());
    }
  }
}
