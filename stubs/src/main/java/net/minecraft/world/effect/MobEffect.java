// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: only what the mod uses.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

public class MobEffect {
  // Stands in for the mob effect registry's numeric ids.
  private static final List<MobEffect> BY_ID = new ArrayList<>();

  private final MobEffectCategory category;
  private final int color;

  protected MobEffect(MobEffectCategory category, int color) {
    this.category = category;
    this.color = color;
    synchronized (BY_ID) {
      BY_ID.add(this);
    }
  }

  @Nullable
  static MobEffect byId(int id) {
    synchronized (BY_ID) {
      return id >= 1 && id <= BY_ID.size() ? BY_ID.get(id - 1) : null;
    }
  }

  /**
   * Ids follow construction order, not the game's registry.
   */
  static int getId(MobEffect effect) {
    synchronized (BY_ID) {
      return BY_ID.indexOf(effect) + 1;
    }
  }

  public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }
}
