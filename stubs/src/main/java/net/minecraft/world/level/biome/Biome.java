// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: only what the mod uses.
package net.minecraft.world.level.biome;

public class Biome {
}
