// Part of the stand-in host (a stand-in for the game that loads a Forge mod): plain vanilla mobs under their vanilla ids,
// so /summon can bring them: the golems a player builds from blocks.
package standin.host;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

final class VanillaMobs {
  private VanillaMobs() {
  }

  // A golem: a plain mob with no behaviour of its own.
  static final class Golem extends PathfinderMob {
    Golem(EntityType<? extends Golem> type, Level level) {
      super(type, level);
    }
  }

  // As in the game, each type is in the entity type registry under its id.
  static void register() {
    add("iron_golem", EntityType.Builder.<Golem>m_20704_(Golem::new, MobCategory.MISC).m_20699_(1.4F, 2.7F));
    add("snow_golem", EntityType.Builder.<Golem>m_20704_(Golem::new, MobCategory.MISC).m_20699_(0.7F, 1.9F));
  }

  private static void add(String id, EntityType.Builder<?> builder) {
    ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(id), builder.m_20712_(id));
  }
}
