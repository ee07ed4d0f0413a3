// Stand-in for Minecraft's net.minecraft.client.tutorial.Tutorial: only what the mod uses.
package net.minecraft.client.tutorial;

public class Tutorial {
}
