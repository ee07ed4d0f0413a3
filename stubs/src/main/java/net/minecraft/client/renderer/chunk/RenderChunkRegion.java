// Stand-in for Minecraft's net.minecraft.client.renderer.chunk.RenderChunkRegion: only what the mod uses.
package net.minecraft.client.renderer.chunk;

public class RenderChunkRegion {
}
