// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: only what the mod uses.
// Ids are the vanilla ones where known; the others use the field name as the path.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
  public static final SoundEvent f_11671_ = register("f_11671_");
  public static final SoundEvent f_11736_ = register("f_11736_");
  public static final SoundEvent f_11738_ = register("f_11738_");
  public static final SoundEvent f_11871_ = register("f_11871_");
  public static final SoundEvent f_11913_ = register("entity.generic.explode");
  public static final SoundEvent f_12019_ = register("f_12019_");
  public static final SoundEvent f_12090_ = register("entity.lightning_bolt.thunder");
  public static final SoundEvent f_12331_ = register("f_12331_");
  public static final SoundEvent f_12334_ = register("f_12334_");
  public static final SoundEvent f_12387_ = register("f_12387_");
  public static final SoundEvent f_12388_ = register("f_12388_");
  public static final SoundEvent f_12447_ = register("f_12447_");
  public static final SoundEvent f_12470_ = register("f_12470_");
  public static final SoundEvent f_12521_ = register("f_12521_");
  public static final SoundEvent f_144062_ = register("f_144062_");
  public static final SoundEvent f_144063_ = register("f_144063_");
  public static final SoundEvent f_144075_ = register("f_144075_");
  // Vanilla holds this one as a registry Holder.Reference; a direct holder carries the same value here.
  public static final Holder<SoundEvent> f_12490_ = Holder.m_205709_(register("ui.button.click"));
  public static final SoundEvent f_144077_ = register("f_144077_");

  private static SoundEvent register(String path) {
    return SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
  }
}
