// Stand-in for Minecraft's net.minecraft.world.entity.SpawnGroupData: only what the mod uses.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
