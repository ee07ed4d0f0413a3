// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller: profiling sections (no-op here).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
