/*
 * Multiplies the whole GUI by a color tint after everything else in the GUI has rendered, using
 * ClientShaderHandler's target color and current saturation. The handler returns early when no
 * shader pack is active, when saturation is effectively full, or when a client options flag is
 * set. A near-white target color is swapped for the last automatic color, or for a fixed bluish
 * fallback when there is none. Each channel is then darkened to 85% and kept at least 0.35.
 * Finally it is blended from 1.0 (no change) toward that value by a strength that grows as
 * saturation falls. The resulting color is drawn as one full-screen quad with multiply blending,
 * and blend state is reset afterward.
 */
package chrono.event;

import chrono.compat.ShaderPackCompat;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Subtle gray multiply overlay drawn only while a shader pack is active and the shader
 * saturation is below full. Uses multiply blend (DST_COLOR × src) so it darkens/tints the UI.
 * Hooks {@link RenderGuiEvent.Post}.
 */
@Mod.EventBusSubscriber(modid = "chrono", value = Dist.CLIENT)
public final class ShaderPackGrayOverlayHandler {

    private ShaderPackGrayOverlayHandler() {
    }

    /**
     * Lowest priority makes this run after other GUI post handlers, so their output gets tinted as
     * well.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        if (!ShaderPackCompat.isShaderPackActive()) return;

        float saturation = ClientShaderHandler.getCurrentSaturation();
        // The 0.999 threshold treats tiny float shortfalls from full saturation as full.
        if (saturation >= 0.999F) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_) return;

        float ar = ClientShaderHandler.getTargetR();
        float ag = ClientShaderHandler.getTargetG();
        float ab = ClientShaderHandler.getTargetB();

        // A target this close to white would barely tint anything, so a visible color is
        // substituted.
        if (ar > 0.95F && ag > 0.95F && ab > 0.95F) {
            if (ClientShaderHandler.hasAutoColor()) {
                ar = ClientShaderHandler.getLastAutoR();
                ag = ClientShaderHandler.getLastAutoG();
                ab = ClientShaderHandler.getLastAutoB();
            } else {
                ar = 0.65F;
                ag = 0.78F;
                ab = 0.95F;
            }
        }

        // Strength reaches at most 0.85, at zero saturation. For example, saturation 0.5 gives
        // strength 0.425.
        float strength = (1.0F - saturation) * 0.85F;
        if (strength <= 0.002F) return;

        final float floor = 0.35F;
        // Worked example for a channel of 0.65 at strength 0.425: 0.65 × 0.85 = 0.5525, which
        // stays above the 0.35 floor. The result is 1 + (0.5525 − 1) × 0.425 ≈ 0.81, so that
        // channel is multiplied by about 0.81.
        float tr = lerp(1.0F, Math.max(ar * 0.85F, floor), strength);
        float tg = lerp(1.0F, Math.max(ag * 0.85F, floor), strength);
        float tb = lerp(1.0F, Math.max(ab * 0.85F, floor), strength);

        GuiGraphics graphics = event.getGuiGraphics();
        int screenW = graphics.m_280182_();
        int screenH = graphics.m_280206_();

        drawMultiplyTint(graphics, screenW, screenH, tr, tg, tb);
    }

    /**
     * Linear blend that returns a at t = 0 and b at t = 1.
     */
    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static void drawMultiplyTint(GuiGraphics graphics, int w, int h,
                                         float r, float g, float b) {
        Matrix4f pose = graphics.m_280168_().m_85850_().m_252922_();

        RenderSystem.enableBlend();
        // With DST_COLOR as the source factor and ZERO as the destination factor, the output is
        // the quad color times what is already on screen. Alpha is written as the quad's own 1.0.
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.DST_COLOR, GlStateManager.DestFactor.ZERO,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Four colored vertices span the GUI from (0,0) to (w,h) under the current pose, so the
        // quad covers the whole scaled screen.
        buf.m_252986_(pose, 0, h, 0).m_85950_(r, g, b, 1.0F).m_5752_();
        buf.m_252986_(pose, w, h, 0).m_85950_(r, g, b, 1.0F).m_5752_();
        buf.m_252986_(pose, w, 0, 0).m_85950_(r, g, b, 1.0F).m_5752_();
        buf.m_252986_(pose, 0, 0, 0).m_85950_(r, g, b, 1.0F).m_5752_();
        BufferUploader.m_231202_(buf.m_231175_());

        // Blending goes back to the default, because any later drawing would otherwise also be
        // multiplied.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }
}
