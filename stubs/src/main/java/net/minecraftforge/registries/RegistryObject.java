// Stand-in for Forge's net.minecraftforge.registries.RegistryObject: a reference filled when its registry registers.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
  private final ResourceLocation name;
  private volatile T value;

  RegistryObject(ResourceLocation name) {
    this.name = name;
  }

  /**
   * Stores the value it is handed, whereas Forge's RegistryObject looks its value up in the
   * registry by its name.
   */
  void updateReference(T value) {
    this.value = value;
  }

  @Override
  public T get() {
    T ret = value;
    if (ret == null) {
      throw new NullPointerException("Registry Object not present: " + name);
    }
    return ret;
  }

  public ResourceLocation getId() {
    return name;
  }
}
