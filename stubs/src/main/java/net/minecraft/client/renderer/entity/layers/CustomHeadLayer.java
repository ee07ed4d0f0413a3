// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.CustomHeadLayer: only what the mod uses.
package net.minecraft.client.renderer.entity.layers;

public class CustomHeadLayer {
}
