/*
 * Drives a client-side gray/tint post-processing effect whose values fade instead of jumping.
 * Callers set targets through setGray. Render-frame and client-tick handlers move the current
 * saturation and RGB toward those targets, push them into the Saturation and GlowColor uniforms of
 * every pass, and load or remove the chain as needed. All state is static and shared by these
 * handlers. Logging out resets everything to 1.0 and removes the effect.
 */
package chrono.event;

import chrono.mixin.client.access.PostChainAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono", value = Dist.CLIENT)
public class ClientShaderHandler {

    private static final ResourceLocation GRAY_SHADER = new ResourceLocation("chrono", "shaders/post/gray.json");

    // Current and target saturation / RGB state
    private static float currentSaturation = 1.0f;
    /**
     * Saturation 1.0 means full colour. Any target below 1.0 keeps the gray chain loaded.
     */
    private static float targetSaturation = 1.0f;

    private static float currentR = 1.0f, targetR = 1.0f;
    private static float currentG = 1.0f, targetG = 1.0f;
    private static float currentB = 1.0f, targetB = 1.0f;
    
    /**
     * Most recent non-neutral tint passed to setGray. It survives later calls with a neutral
     * colour, so callers can still read it back.
     */
    private static float lastAutoR = 1.0f;
    private static float lastAutoG = 1.0f;
    private static float lastAutoB = 1.0f;

    /**
     * Fraction of the remaining gap closed per step. Going from 1.0 toward 0.0, the value runs
     * 0.8, 0.64, 0.512, and so on.
     */
    private static final float FADE_SPEED = 0.2f;

    public static void setGray(float saturation, float r, float g, float b) {
        targetSaturation = Mth.m_14036_(saturation, 0.0f, 1.0f);
        targetR = Mth.m_14036_(r, 0.0f, 1.0f);
        targetG = Mth.m_14036_(g, 0.0f, 1.0f);
        targetB = Mth.m_14036_(b, 0.0f, 1.0f);
        
        // Store last automatic color if it's not neutral
        if (targetR < 0.95f || targetG < 0.95f || targetB < 0.95f) {
            lastAutoR = targetR;
            lastAutoG = targetG;
            lastAutoB = targetB;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Loads the chain at once instead of waiting for a tick, but only when no post chain is
        // active at all, so another active effect is left alone.
        if (targetSaturation < 1.0f && mc.f_91063_.m_109149_() == null) {
            mc.f_91063_.m_109128_(GRAY_SHADER);
        }
    }

    public static float getCurrentSaturation() {
        return currentSaturation;
    }

    public static float getTargetSaturation() {
        return targetSaturation;
    }

    public static float getTargetR() { return targetR; }
    public static float getTargetG() { return targetG; }
    public static float getTargetB() { return targetB; }
    public static float getLastAutoR() { return lastAutoR; }
    public static float getLastAutoG() { return lastAutoG; }
    public static float getLastAutoB() { return lastAutoB; }
    public static boolean hasAutoColor() {
        return lastAutoR < 0.95f || lastAutoG < 0.95f || lastAutoB < 0.95f;
    }

    public static boolean hasActiveGrayEffect() {
        return currentSaturation < 0.999f || targetSaturation < 0.999f;
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;

        Minecraft mc = Minecraft.m_91087_();
        // Nothing advances without a loaded level, so a target set before a world exists only
        // starts fading once one is present.
        if (mc.f_91073_ == null) return;

        // Because onClientTick lerps as well, the fade advances once per rendered frame and once
        // per client tick.
        updateLerpLogic();
        updateEffectState(mc);

        PostChain currentEffect = mc.f_91063_.m_109149_();
        if (isGrayEffect(currentEffect)) {
            updateShaderUniforms(currentEffect);
        }
    }

    private static boolean isGrayEffect(PostChain effect) {
        return effect != null && GRAY_SHADER.toString().equals(effect.m_110022_());
    }

    private static void updateEffectState(Minecraft mc) {
        PostChain currentEffect = mc.f_91063_.m_109149_();
        // The chain is added only while a desaturated target exists. It is removed only when the
        // target is 1.0 and the current value has reached 0.999, so a fade back to colour stays
        // visible until it finishes.
        if (targetSaturation < 1.0f) {
            if (currentEffect == null) {
                mc.f_91063_.m_109128_(GRAY_SHADER);
            }
        } else if (currentSaturation >= 0.999f) {
            // Only remove if we are already back at full color
            if (isGrayEffect(currentEffect)) {
                mc.f_91063_.m_109086_();
            }
        }
    }

    private static void updateLerpLogic() {
        // Lerp saturation, snapping once close enough
        if (Math.abs(currentSaturation - targetSaturation) > 0.001f) {
            currentSaturation = Mth.m_14179_(FADE_SPEED, currentSaturation, targetSaturation);
        } else {
            currentSaturation = targetSaturation;
        }

        // Lerp RGB multiplier
        currentR = Mth.m_14179_(FADE_SPEED, currentR, targetR);
        currentG = Mth.m_14179_(FADE_SPEED, currentG, targetG);
        currentB = Mth.m_14179_(FADE_SPEED, currentB, targetB);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // When every channel is within 0.001 of its target, the values are left untouched, but the
        // uniforms below are still pushed.
        boolean needsUniformUpdate = Math.abs(currentSaturation - targetSaturation) > 0.001f ||
                                    Math.abs(currentR - targetR) > 0.001f ||
                                    Math.abs(currentG - targetG) > 0.001f ||
                                    Math.abs(currentB - targetB) > 0.001f;

        // Fade saturation and color toward their targets
        if (needsUniformUpdate) {
            currentSaturation = Mth.m_14179_(FADE_SPEED, currentSaturation, targetSaturation);
            currentR = Mth.m_14179_(FADE_SPEED, currentR, targetR);
            currentG = Mth.m_14179_(FADE_SPEED, currentG, targetG);
            currentB = Mth.m_14179_(FADE_SPEED, currentB, targetB);
        }

        PostChain currentEffect = mc.f_91063_.m_109149_();
        if (isGrayEffect(currentEffect)) {
            updateShaderUniforms(currentEffect);
        }

        updateEffectState(mc);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        resetState();
    }

    private static void resetState() {
        currentSaturation = 1.0f;
        targetSaturation = 1.0f;
        targetR = 1.0f; currentR = 1.0f;
        targetG = 1.0f; currentG = 1.0f;
        targetB = 1.0f; currentB = 1.0f;
        lastAutoR = 1.0f; lastAutoG = 1.0f; lastAutoB = 1.0f;
        Minecraft mc = Minecraft.m_91087_();
        // Only the gray chain is removed here; any other post effect active at logout stays.
        if (mc.f_91063_ != null && isGrayEffect(mc.f_91063_.m_109149_())) {
            mc.f_91063_.m_109086_();
        }
    }

    private static void updateShaderUniforms(PostChain effect) {
        // Any exception while looking up or setting uniforms is swallowed. It ends the loop early
        // for that call, skipping the remaining passes without stopping rendering.
        try {
            // Repeat for all passes in the chain
            for (PostPass pass : ((PostChainAccessor) effect).getPasses()) {
                pass.m_110074_().m_108960_("Saturation").m_5985_(currentSaturation);

                pass.m_110074_().m_108960_("GlowColor");

                pass.m_110074_().m_108960_("GlowColor").m_5889_(currentR, currentG, currentB);
            }
        } catch (Exception ignored) { }
    }
}
