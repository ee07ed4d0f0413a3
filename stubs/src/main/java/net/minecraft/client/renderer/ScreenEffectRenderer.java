// Stand-in for Minecraft's net.minecraft.client.renderer.ScreenEffectRenderer: only what the mod uses.
package net.minecraft.client.renderer;

public class ScreenEffectRenderer {
}
