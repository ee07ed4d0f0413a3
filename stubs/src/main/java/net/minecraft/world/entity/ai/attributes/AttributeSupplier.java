// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier: only what the mod uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeSupplier {
  private final Map<Attribute, Double> defaults;

  public AttributeSupplier(Map<Attribute, Double> defaults) {
    this.defaults = Map.copyOf(defaults);
  }

  public boolean m_22258_(Attribute attribute) {
    return defaults.containsKey(attribute);
  }

  /**
   * An attribute the supplier lacks gives its default here, while the game throws an
   * IllegalArgumentException.
   */
  public double m_22245_(Attribute attribute) {
    Double v = defaults.get(attribute);
    return v != null ? v : attribute.m_22082_();
  }

  public static class Builder {
    private final Map<Attribute, Double> values = new HashMap<>();

    public Builder m_22268_(Attribute attribute, double value) {
      values.put(attribute, value);
      return this;
    }

    public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
  }
}
