// Stand-in for Minecraft's net.minecraft.tags.TagKey: a named tag within one registry.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
  public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    return new TagKey<>(registry, location);
  }

  @Override
  public String toString() {
    return "TagKey[" + registry.m_135782_() + " / " + location + "]";
  }
}
