// Stand-in for Forge's net.minecraftforge.client.gui.overlay.ForgeGui: the HUD passed to overlays (drawing is a no-op).
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
