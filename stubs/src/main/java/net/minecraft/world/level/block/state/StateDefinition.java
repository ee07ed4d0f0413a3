// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition: only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
  private final O owner;
  private final Map<String, Property<?>> propertiesByName;
  private final List<S> states;

  protected StateDefinition(O owner, Factory<O, S> factory, Map<String, Property<?>> propertiesByName) {
    this.owner = owner;
    this.propertiesByName = Collections.unmodifiableMap(new LinkedHashMap<>(propertiesByName));
    List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
    combos.add(new LinkedHashMap<>());
    // Properties combine in insertion order here, while the game sorts them by name, which can
    // change the first state.
    for (Property<?> p : propertiesByName.values()) {
      List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
      for (Map<Property<?>, Comparable<?>> c : combos) {
        for (Comparable<?> v : p.m_6908_()) {
          Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
          m.put(p, v);
          next.add(m);
        }
      }
      combos = next;
    }
    Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();
    List<S> list = new ArrayList<>();
    for (Map<Property<?>, Comparable<?>> c : combos) {
      S s = factory.create(owner, c);
      byValues.put(s.values(), s);
      list.add(s);
    }
    Map<Map<Property<?>, Comparable<?>>, S> shared = Collections.unmodifiableMap(byValues);
    for (S s : list) s.siblings = shared;
    this.states = Collections.unmodifiableList(list);
  }

  public List<S> m_61056_() { return states; }

  public S m_61090_() { return states.get(0); }

  public Property<?> m_61081_(String name) { return propertiesByName.get(name); }

  public interface Factory<O, S> {
    S create(O owner, Map<Property<?>, Comparable<?>> values);
  }

  public static class Builder<O, S extends StateHolder<O, S>> {
    private final O owner;
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();

    public Builder(O owner) {
      this.owner = owner;
    }

    public Builder<O, S> m_61104_(Property<?>... props) {
      for (Property<?> p : props) {
        // Only duplicate names are rejected here, while the game also rejects bad names and
        // properties with fewer than two values.
        if (properties.containsKey(p.m_61708_())) throw new IllegalArgumentException("Duplicate property " + p.m_61708_());
        properties.put(p.m_61708_(), p);
      }
      return this;
    }

    public StateDefinition<O, S> m_61101_(Factory<O, S> factory) {
      return new StateDefinition<>(owner, factory, properties);
    }
  }
}
