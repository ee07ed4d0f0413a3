// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure: only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
