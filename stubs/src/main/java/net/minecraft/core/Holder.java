// Stand-in for Minecraft's net.minecraft.core.Holder: only what the mod uses.
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
  T m_203334_();

  // Forge's IForgeHolder adds get() as another name for the value.
  default T get() { return m_203334_(); }

  boolean m_203565_(ResourceKey<T> key);

  // Tag contents come from data packs, which are not loaded here: holders belong to no tag.
  default boolean m_203656_(TagKey<T> tag) { return false; }

  static <T> Holder<T> m_205709_(T value) { return new Direct<>(value); }

  record Direct<T>(T value) implements Holder<T> {
    @Override
    public T m_203334_() { return value; }

    @Override
    public boolean m_203565_(ResourceKey<T> key) { return false; }
  }

  class Reference<T> implements Holder<T> {
    private final ResourceKey<T> key;
    @Nullable private T value;

    Reference(ResourceKey<T> key, @Nullable T value) {
      this.key = key;
      this.value = value;
    }

    @Override
    public boolean m_203565_(ResourceKey<T> other) { return key == other; }

    void bindValue(T value) { this.value = value; }

    boolean isBound() { return value != null; }

    @Override
    public T m_203334_() {
      if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
      return value;
    }
  }
}
