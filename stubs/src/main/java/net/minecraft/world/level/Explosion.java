// Stand-in for Minecraft's net.minecraft.world.level.Explosion: only what the mod uses.
package net.minecraft.world.level;

public class Explosion {
}
