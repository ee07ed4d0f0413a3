// Stand-in for Minecraft's net.minecraft.world.InteractionHand: only what the mod uses.
package net.minecraft.world;

public enum InteractionHand {
  MAIN_HAND,
  OFF_HAND
}
