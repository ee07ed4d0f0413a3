// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture: only what the mod uses.
package net.minecraft.client.renderer;

public class LightTexture {
}
