// Stand-in for Minecraft's net.minecraft.client.gui.Font: only what the mod uses.
package net.minecraft.client.gui;

public class Font {
}
