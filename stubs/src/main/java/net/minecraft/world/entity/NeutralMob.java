// Stand-in for Minecraft's net.minecraft.world.entity.NeutralMob: only what the mod uses.
package net.minecraft.world.entity;

/**
 * The game's interface declares anger-tracking methods; this one asks for none.
 */
public interface NeutralMob {
}
