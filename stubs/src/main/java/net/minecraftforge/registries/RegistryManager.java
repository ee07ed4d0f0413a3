// Stand-in for Forge's net.minecraftforge.registries.RegistryManager: all known registries, by registry name.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryManager {
  public static final RegistryManager ACTIVE = new RegistryManager();

  private final Map<ResourceLocation, ForgeRegistry<?>> registries = new LinkedHashMap<>();

  /**
   * An unknown key makes and keeps a new empty registry here, whereas Forge's getRegistry returns
   * null for it.
   */
  @SuppressWarnings("unchecked")
  public synchronized <V> ForgeRegistry<V> getRegistry(ResourceKey<? extends Registry<V>> key) {
    ResourceLocation name = key.m_135782_();
    ForgeRegistry<?> reg = registries.get(name);
    if (reg == null) {
      reg = new ForgeRegistry<>((ResourceKey<Registry<V>>) key, name);
      registries.put(name, reg);
    }
    return (ForgeRegistry<V>) reg;
  }

  <V> ForgeRegistry<V> create(String name) {
    ResourceLocation id = new ResourceLocation(name);
    ResourceKey<Registry<V>> key = ResourceKey.m_135788_(id);
    return getRegistry(key);
  }

  // Registries in creation order; the stand-in host posts one RegisterEvent for each.
  public synchronized List<ForgeRegistry<?>> getRegistries() {
    return new ArrayList<>(registries.values());
  }
}
