// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: only what the mod uses.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
  private final ResourceKey<? extends Registry<T>> key;
  private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
  private final Map<T, ResourceLocation> locationByValue = new LinkedHashMap<>();

  public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
    this.key = key;
  }

  // The host registers with a Lifecycle as well; that DataFixerUpper type is not available here.
  public Holder.Reference<T> m_255290_(ResourceKey<T> id, T value) {
    // No freezing here: registering is always allowed, where Minecraft throws once a registry is
    // frozen.
    Holder.Reference<T> ref = byLocation.computeIfAbsent(id.m_135782_(), k -> new Holder.Reference<>(id, null));
    ref.bindValue(value);
    locationByValue.put(value, id.m_135782_());
    return ref;
  }

  @Override
  @Nullable
  public T m_7745_(@Nullable ResourceLocation id) {
    Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
    return ref == null || !ref.isBound() ? null : ref.m_203334_();
  }

  @Override
  @Nullable
  public T m_6246_(@Nullable ResourceKey<T> id) { return id == null ? null : m_7745_(id.m_135782_()); }

  // Unknown keys yield an unbound reference that is bound if the value is registered later.
  @Override
  public Holder.Reference<T> m_246971_(ResourceKey<T> id) {
    return byLocation.computeIfAbsent(id.m_135782_(), k -> new Holder.Reference<>(id, null));
  }

  @Override
  public Iterator<T> iterator() { return locationByValue.keySet().iterator(); }
}
