/*
 * Adds a second pass over the ship model that redraws it with a glow texture tinted by the ship's
 * packed RGB glow colour. ShipRenderer registers this layer in its constructor. Each render picks
 * the texture through getGlowTexture, builds a render type from it, and re-renders the default
 * baked model through that render type at full alpha.
 */
package chrono.entity.render;

import chrono.entity.ShipEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class ShipGlowLayer extends GeoRenderLayer<ShipEntity> {
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("chrono", "textures/models/aliens/ship/galvanic_mechamorph_ship_glow.png");
    private static final ResourceLocation MECHAMORPH_LIQUID_GLOW_TEXTURE = new ResourceLocation("chrono", "textures/models/aliens/ship/galvanic_mechamorph_liquid_glow.png");
    private static final ResourceLocation ROD_GLOW_TEXTURE = new ResourceLocation("chrono", "textures/models/aliens/ship/galvanic_rod_glow_mask.png");

    public ShipGlowLayer(ShipRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, ShipEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        RenderType glowRenderType = RenderType.m_110488_(getGlowTexture(animatable));
        int glowColor = animatable.getGlowColor();
        // Only the low 24 bits are read, and alpha is fixed at 1f below. For glowColor 0x33CCFF,
        // red = 51/255 = 0.2, green = 204/255 = 0.8 and blue = 255/255 = 1.0.
        float red = (float)((glowColor >> 16) & 255) / 255f;
        float green = (float)((glowColor >> 8) & 255) / 255f;
        float blue = (float)((glowColor) & 255) / 255f;
        this.getRenderer().reRender(this.getDefaultBakedModel(animatable), poseStack, bufferSource, animatable, glowRenderType, bufferSource.m_6299_(glowRenderType), partialTick, packedLight, packedOverlay, red, green, blue, 1f);
    }

    private ResourceLocation getGlowTexture(ShipEntity animatable) {
        // The checks run in order, so when both flags are true the rod texture wins. GLOW_TEXTURE
        // is used only when neither flag is set.
        if (animatable.isRodFusionVisual()) {
            return ROD_GLOW_TEXTURE;
        }
        if (animatable.usesGalvanicMechamorphLiquidVisuals()) {
            return MECHAMORPH_LIQUID_GLOW_TEXTURE;
        }
        return GLOW_TEXTURE;
    }
}
