// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateHolder: only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
  protected final O f_61112_;
  private final Map<Property<?>, Comparable<?>> values;
  // All sibling states of the same owner, keyed by their value maps; filled by StateDefinition.
  Map<Map<Property<?>, Comparable<?>>, S> siblings = Collections.emptyMap();

  protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
    this.f_61112_ = owner;
    this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
  }

  public Collection<Property<?>> m_61147_() { return values.keySet(); }

  public <T extends Comparable<T>> T m_61143_(Property<T> property) {
    Comparable<?> v = values.get(property);
    if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + f_61112_);
    return property.m_61709_().cast(v);
  }

  public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
    if (!values.containsKey(property)) {
      throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + f_61112_);
    }
    Map<Property<?>, Comparable<?>> key = new LinkedHashMap<>(values);
    key.put(property, value);
    S s = siblings.get(key);
    if (s == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + f_61112_);
    return s;
  }

  Map<Property<?>, Comparable<?>> values() { return values; }

  /**
   * Prints the map's own form using each property's toString, not the game's name=value list in
   * brackets.
   */
  @Override
  public String toString() { return f_61112_ + (values.isEmpty() ? "" : values.toString()); }
}
