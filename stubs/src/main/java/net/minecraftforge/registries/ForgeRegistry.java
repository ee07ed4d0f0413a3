// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry: a registry kept in maps.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps names and values in two plain maps, with no numeric ids, tags or locking, so unlike
 * Forge's registry it accepts registrations at any time.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
  private final ResourceKey<Registry<V>> key;
  private final ResourceLocation name;
  private final Map<ResourceLocation, V> byName = new LinkedHashMap<>();
  private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

  ForgeRegistry(ResourceKey<Registry<V>> key, ResourceLocation name) {
    this.key = key;
    this.name = name;
  }

  @Override
  public ResourceKey<Registry<V>> getRegistryKey() {
    return key;
  }

  @Override
  public ResourceLocation getRegistryName() {
    return name;
  }

  @Override
  public synchronized void register(ResourceLocation key, V value) {
    if (key == null || value == null) {
      throw new IllegalArgumentException("Cannot register a null name or value in " + name);
    }
    V old = byName.get(key);
    if (old != null && old != value) {
      throw new IllegalStateException("Duplicate registration of " + key + " in " + name);
    }
    byName.put(key, value);
    byValue.put(value, key);
  }

  @Override
  public boolean containsKey(ResourceLocation key) {
    return byName.containsKey(key);
  }

  @Override
  public V getValue(ResourceLocation key) {
    return byName.get(key);
  }

  @Override
  public ResourceLocation getKey(V value) {
    return byValue.get(value);
  }

  @Override
  public Set<ResourceLocation> getKeys() {
    return Collections.unmodifiableSet(byName.keySet());
  }

  @Override
  public Collection<V> getValues() {
    return Collections.unmodifiableCollection(byName.values());
  }

  @Override
  public Iterator<V> iterator() {
    return getValues().iterator();
  }
}
