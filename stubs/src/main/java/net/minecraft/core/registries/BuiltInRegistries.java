// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: only what the mod uses.
package net.minecraft.core.registries;

import java.util.Iterator;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public class BuiltInRegistries {
  // Under Forge the vanilla registry and the Forge registry share their contents; here it is a view.
  public static final Registry<SoundEvent> f_256894_ = new ForgeView<>(ForgeRegistries.SOUND_EVENTS);

  private static final class ForgeView<T> implements Registry<T> {
    private final IForgeRegistry<T> forge;
    private final MappedRegistry<T> holders;

    ForgeView(IForgeRegistry<T> forge) {
      this.forge = forge;
      this.holders = new MappedRegistry<>(forge.getRegistryKey());
    }

    @Override
    @Nullable
    public T m_7745_(@Nullable ResourceLocation id) { return id == null || !forge.containsKey(id) ? null : forge.getValue(id); }

    @Override
    @Nullable
    public T m_6246_(@Nullable ResourceKey<T> key) { return key == null ? null : m_7745_(key.m_135782_()); }

    /**
     * An unregistered key gives an unbound holder here; the game's lookup throws
     * IllegalStateException for a missing key.
     */
    @Override
    public Holder.Reference<T> m_246971_(ResourceKey<T> key) {
      T value = m_6246_(key);
      return value != null ? holders.m_255290_(key, value) : holders.m_246971_(key);
    }

    @Override
    public Iterator<T> iterator() { return forge.iterator(); }
  }
}
