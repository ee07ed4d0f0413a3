// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller: profiling sections (no-op here).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
  default void m_6180_(String name) {
  }

  default void m_7238_() {
  }
}
