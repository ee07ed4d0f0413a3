/*
 * Draws a 24 pixel icon above the bottom centre of the screen after the GUI renders, but only
 * while the local player holds a Galvan compass in either hand and m_6047_ is true. onRenderGui
 * does the checks and drawing. getResourceLocation turns KeyLocationManager's current index into
 * one of six target icons, with the compass texture as the fallback.
 */
package chrono.gui;

import chrono.item.GalvanCompassItem;
import chrono.world.KeyLocationManager;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus for the client only, so the static handler is found without
 * manual registration.
 */
@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class CompassHudRenderer {

    private static final ResourceLocation ICON_PART_I = new ResourceLocation("chrono", "textures/item/maltruant_part1.png");
    private static final ResourceLocation ICON_PART_II = new ResourceLocation("chrono", "textures/item/maltruant_part2.png");
    private static final ResourceLocation ICON_KEY = new ResourceLocation("chrono", "textures/item/maltruant_key.png");
    private static final ResourceLocation ICON_GEAR = new ResourceLocation("chrono", "textures/item/maltruant_gear.png");
    private static final ResourceLocation ICON_HEX = new ResourceLocation("chrono", "textures/item/maltruant_hex.png");
    private static final ResourceLocation ICON_ALTAR = new ResourceLocation("chrono", "textures/item/maltruant_spawn_egg.png");
    private static final ResourceLocation NONE = new ResourceLocation("chrono", "textures/item/galvan_compass.png");

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        LocalPlayer player = mc.f_91074_;

        // Checks the item in both held stacks, so the compass works from either hand.
        boolean isHoldingCompass = (player.m_21205_().m_41720_() instanceof GalvanCompassItem) || (player.m_21206_().m_41720_() instanceof GalvanCompassItem);
        // Both conditions must hold; letting go of the compass or m_6047_ turning false hides the
        // icon at once.
        if (!isHoldingCompass || !player.m_6047_()) return;

        ResourceLocation currentTexture = getResourceLocation();

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();

        // Blending lets the icon's transparent pixels show the game behind, and the white shader
        // colour stops an earlier tint from colouring it.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        int iconSize = 24;
        int x = (width - iconSize) / 2;
        // Fixed 100 pixels up from the bottom: on a 240 high screen the icon's top is at 140.
        int y = height - 100;

        guiGraphics.m_280163_(currentTexture, x, y, 0.0F, 0.0F, iconSize, iconSize, iconSize, iconSize);

        // Colour and blend are restored so later GUI drawing is not affected.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    private static ResourceLocation getResourceLocation() {
        ResourceLocation currentTexture;
        // Indexes 0 to 5 pick the six target icons; any other value, negatives included, falls
        // back to the plain compass texture.
        switch (KeyLocationManager.getCurrentIndex()) {
            case 0 -> currentTexture = ICON_PART_I;
            case 1 -> currentTexture = ICON_PART_II;
            case 2 -> currentTexture = ICON_KEY;
            case 3 -> currentTexture = ICON_GEAR;
            case 4 -> currentTexture = ICON_HEX;
            case 5 -> currentTexture = ICON_ALTAR;
            default -> currentTexture = NONE;
        }
        return currentTexture;
    }
}
