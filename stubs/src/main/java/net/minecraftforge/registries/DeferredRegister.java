// Stand-in for Forge's net.minecraftforge.registries.DeferredRegister: entries registered when the registry's RegisterEvent fires.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
  private final ResourceKey<? extends Registry<T>> registryKey;
  private final String modid;
  private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
  private boolean seenRegisterEvent;

  private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
    this.registryKey = registryKey;
    this.modid = modid;
  }

  public static <B> DeferredRegister<B> create(IForgeRegistry<B> reg, String modid) {
    return new DeferredRegister<>(reg.getRegistryKey(), modid);
  }

  public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
    // Creates the registry if none exists yet; Forge's create only keeps the key.
    RegistryManager.ACTIVE.getRegistry(key);
    return new DeferredRegister<>(key, modid);
  }

  public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
    if (seenRegisterEvent) {
      throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
    }
    ResourceLocation id = new ResourceLocation(modid, name);
    RegistryObject<I> ret = new RegistryObject<>(id);
    for (RegistryObject<? extends T> o : entries.keySet()) {
      if (o.getId().equals(id)) {
        throw new IllegalArgumentException("Duplicate registration " + name);
      }
    }
    entries.put(ret, sup);
    return ret;
  }

  public void register(IEventBus bus) {
    bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
  }

  @SuppressWarnings("unchecked")
  private static <T> RegistryObject<T> cast(RegistryObject<? extends T> o) {
    return (RegistryObject<T>) o;
  }

  private void addEntries(RegisterEvent event) {
    if (!event.getRegistryKey().m_135782_().equals(registryKey.m_135782_())) {
      return;
    }
    seenRegisterEvent = true;
    IForgeRegistry<T> registry = event.getForgeRegistry();
    for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
      RegistryObject<T> obj = cast(e.getKey());
      Supplier<? extends T> sup = e.getValue();
      event.register(registryKey, obj.getId(), () -> sup.get());
      obj.updateReference(registry.getValue(obj.getId()));
    }
  }
}
