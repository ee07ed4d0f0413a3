// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance: only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import javax.annotation.Nullable;

public class AttributeInstance {
  private final Attribute attribute;
  private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
  private final Consumer<AttributeInstance> onDirty;
  private double baseValue;

  public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
    this.attribute = attribute;
    this.onDirty = onDirty;
    this.baseValue = attribute.m_22082_();
  }

  public double m_22115_() { return baseValue; }
  /**
   * This notifies even when the value is unchanged, while the game marks the instance dirty only
   * on a real change.
   */
  public void m_22100_(double value) {
    baseValue = value;
    onDirty.accept(this);
  }

  @Nullable public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }
  public void m_22118_(AttributeModifier modifier) {
    if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    onDirty.accept(this);
  }
  public void m_22120_(UUID id) {
    if (modifiers.remove(id) != null) onDirty.accept(this);
  }

  /**
   * The value is worked out again on every call here, while the game caches it until a change
   * marks it dirty.
   */
  public double m_22135_() {
    double v = baseValue;
    for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) v += m.m_22218_();
    double r = v;
    for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) r += v * m.m_22218_();
    for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) r *= 1.0 + m.m_22218_();
    return attribute.sanitize(r);
  }
}
