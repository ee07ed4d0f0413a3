// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: only what the mod uses.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
  <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key);

  default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
    return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
  }

  // Holds one registry per key; a registry asked for the first time is created empty.
  class ImmutableRegistryAccess implements RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
      // Unlike Minecraft's fixed map, unknown keys never yield empty here.
      return Optional.of((Registry<E>) registries.computeIfAbsent(key, k -> new MappedRegistry((ResourceKey) k)));
    }
  }
}
