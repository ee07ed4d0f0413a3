// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: only what the mod uses.
package net.minecraft.world.effect;

public class MobEffects {
  public static final MobEffect f_19597_ = new MobEffect(MobEffectCategory.HARMFUL, 5926017);
  public static final MobEffect f_19599_ = new MobEffect(MobEffectCategory.HARMFUL, 4866583);
  public static final MobEffect f_19613_ = new MobEffect(MobEffectCategory.HARMFUL, 4738376);
}
