// Part of the stand-in host (a stand-in for the game that loads a Forge mod): plain vanilla mobs under their vanilla ids,
// so /summon can bring them: the golems a player builds from blocks.
package standin.host;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

final class VanillaMobs {
  private VanillaMobs() {
  }

  private static final Item IRON_INGOT = new Item(new Item.Properties());
  private static final Item POPPY = new Item(new Item.Properties());
  private static final Item SNOWBALL = new Item(new Item.Properties().m_41487_(16));

  // One entry of a loot table: the item and how many, from least to most.
  private record Loot(Item item, int least, int most) {
  }

  // The golems' vanilla loot tables, by entity id.
  private static final Map<String, List<Loot>> LOOT = Map.of(
      "iron_golem", List.of(new Loot(POPPY, 0, 2), new Loot(IRON_INGOT, 3, 5)),
      "snow_golem", List.of(new Loot(SNOWBALL, 0, 15)));

  // A golem: a plain mob with no behaviour of its own.
  static final class Golem extends PathfinderMob {
    /**
     * Unlike the game's SnowGolem, this snow golem has no goals, so it neither throws snowballs
     * nor leaves snow behind.
     */
    Golem(EntityType<? extends Golem> type, Level level) {
      super(type, level);
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
      dropLoot(this);
    }
  }

  // The iron golem: the game's class, with the golems' loot.
  static final class HostIronGolem extends IronGolem {
    HostIronGolem(EntityType<? extends HostIronGolem> type, Level level) {
      super(type, level);
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
      dropLoot(this);
    }
  }

  // On death a golem's loot table's stacks drop, each through the death-drop capture.
  private static void dropLoot(Mob golem) {
    for (Loot loot : LOOT.getOrDefault(EntityType.m_20613_(golem.m_6095_()).m_135815_(), List.of())) {
      golem.m_19983_(new ItemStack(loot.item(), loot.least() + golem.m_217043_().m_188503_(loot.most() - loot.least() + 1)));
    }
  }

  // As in the game, each type is in the entity type registry under its id.
  static void register() {
    add("iron_golem", EntityType.Builder.<HostIronGolem>m_20704_(HostIronGolem::new, MobCategory.MISC).m_20699_(1.4F, 2.7F));
    add("snow_golem", EntityType.Builder.<Golem>m_20704_(Golem::new, MobCategory.MISC).m_20699_(0.7F, 1.9F));
    ForgeRegistries.ITEMS.register(new ResourceLocation("iron_ingot"), IRON_INGOT);
    ForgeRegistries.ITEMS.register(new ResourceLocation("poppy"), POPPY);
    ForgeRegistries.ITEMS.register(new ResourceLocation("snowball"), SNOWBALL);
  }

  private static void add(String id, EntityType.Builder<?> builder) {
    ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(id), builder.m_20712_(id));
  }
}
