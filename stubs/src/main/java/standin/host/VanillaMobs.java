// Part of the stand-in host (a stand-in for the game that loads a Forge mod): plain vanilla mobs under their vanilla ids,
// so /summon can bring them: the golems a player builds from blocks.
package standin.host;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

final class VanillaMobs {
  private VanillaMobs() {
  }

  // A golem: a plain mob with no behaviour of its own.
  static final class Golem extends PathfinderMob {
    Golem(EntityType<? extends Golem> type, Level level) {
      super(type, level);
    }
  }

  static void register() {
    EntityType.Builder.<Golem>m_20704_(Golem::new, MobCategory.MISC).m_20699_(1.4F, 2.7F).m_20712_("iron_golem");
    EntityType.Builder.<Golem>m_20704_(Golem::new, MobCategory.MISC).m_20699_(0.7F, 1.9F).m_20712_("snow_golem");
  }
}
