// Stand-in for Minecraft's net.minecraft.client.renderer.culling.Frustum: only what the mod uses.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
