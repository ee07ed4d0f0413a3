// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance: only what the mod uses.
package net.minecraft.world.effect;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;

public class MobEffectInstance {
  private final MobEffect effect;
  private int duration;
  private int amplifier;
  private boolean ambient;
  private boolean visible;
  private boolean showIcon;

  public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
    this(effect, duration, amplifier, ambient, visible, visible);
  }

  public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
    this.effect = effect;
    this.duration = duration;
    this.amplifier = amplifier;
    this.ambient = ambient;
    this.visible = visible;
    this.showIcon = showIcon;
  }

  public MobEffect m_19544_() { return effect; }

  // tick: counts the duration down (-1 lasts for ever); false once it has run out.
  public boolean m_19552_(net.minecraft.world.entity.LivingEntity entity, Runnable onUpdate) {
    // The entity and onUpdate are ignored, so no per-tick effect action runs here as it does in
    // the game.
    if (duration > 0) duration--;
    return duration != 0;
  }

  public boolean m_19558_(MobEffectInstance other) {
    boolean changed = false;
    // A stronger effect simply overwrites this one, while the game keeps the longer, weaker effect
    // as a hidden effect that returns when the stronger one ends.
    if (other.amplifier > amplifier) {
      amplifier = other.amplifier;
      duration = other.duration;
      changed = true;
    } else if (other.amplifier == amplifier && other.duration > duration) {
      duration = other.duration;
      changed = true;
    }
    if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
      ambient = other.ambient;
      visible = other.visible;
      showIcon = other.showIcon;
      changed = true;
    }
    return changed;
  }

  public CompoundTag m_19555_(CompoundTag tag) {
    tag.m_128344_("Id", (byte) MobEffect.getId(effect));
    tag.m_128344_("Amplifier", (byte) amplifier);
    tag.m_128405_("Duration", duration);
    tag.m_128379_("Ambient", ambient);
    tag.m_128379_("ShowParticles", visible);
    tag.m_128379_("ShowIcon", showIcon);
    return tag;
  }

  @Nullable
  public static MobEffectInstance m_19560_(CompoundTag tag) {
    MobEffect effect = MobEffect.byId(tag.m_128445_("Id") & 0xFF);
    if (effect == null) return null;
    boolean visible = !tag.m_128425_("ShowParticles", 1) || tag.m_128471_("ShowParticles");
    boolean showIcon = tag.m_128425_("ShowIcon", 1) ? tag.m_128471_("ShowIcon") : visible;
    return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128445_("Amplifier"), tag.m_128471_("Ambient"), visible, showIcon);
  }
}
