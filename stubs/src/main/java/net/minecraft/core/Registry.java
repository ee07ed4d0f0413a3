// Stand-in for Minecraft's net.minecraft.core.Registry: only what the mod uses.
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
  @Nullable
  T m_7745_(@Nullable ResourceLocation id);

  @Nullable
  T m_6246_(@Nullable ResourceKey<T> key);

  Holder.Reference<T> m_246971_(ResourceKey<T> key);
}
