/*
 * Client-only Forge event hooks. They clear helper state on logout, step camera shake and resend
 * the player's glow color to the server every 5 ticks, and add the shake offset to the camera
 * angles. They also turn on the stencil buffer once on the first screen init and pass each
 * level-render stage to three effect renderers.
 */
package chrono.event;

import chrono.entity.render.ExoSkullGroundFractureRenderer;
import chrono.entity.render.GrayBlockEffect;
import chrono.entity.render.TimeFieldRenderer;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.network.ChronoNetwork;
import chrono.network.packet.SyncGlowColorPacket;
import chrono.sound.VanillaMusicSuppressor;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientForgeBusEvents {

    @SubscribeEvent
    public static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        // Both helpers are reset when leaving a server, so client-side state is not carried into
        // the next session.
        MaltruantClientHelper.cleanup();
        TimeBeastClientHandler.cleanup();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs at the start of every client tick. It returns early, so the rest of the work
        // happens once per tick in the END phase.
        if (event.phase == TickEvent.Phase.START) {
            VanillaMusicSuppressor.deactivate();
            return;
        }
        if (event.phase != TickEvent.Phase.END) return;

        // 相机抖动 tick
        CameraShakeHandler.tick();

        // 以 5 tick 为周期同步着色器颜色：
        // 优先目标色，其次最近一次自动推断色，再次 scoreboard chrono_r/g/b，最后使用阵营推断
        Minecraft mc = Minecraft.m_91087_();
        // The player's tick count modulo 5 limits the packet to one every 5 ticks, and only while
        // a local player exists.
        if (mc.f_91074_ != null && mc.f_91074_.f_19797_ % 5 == 0) {
            float r = ClientShaderHandler.getTargetR();
            float g = ClientShaderHandler.getTargetG();
            float b = ClientShaderHandler.getTargetB();
            // A color with all three channels at 0.95 or above counts as no target. Pure white
            // (1,1,1) therefore falls through to the auto or scoreboard color.
            boolean hasTargetColor = r < 0.95f || g < 0.95f || b < 0.95f;
            if (hasTargetColor) {
                // 优先使用目标色
                ChronoNetwork.CHANNEL.sendToServer(new SyncGlowColorPacket(r, g, b));
            } else if (ClientShaderHandler.hasAutoColor()) {
                // 无目标色时，沿用最近一次自动推断颜色
                ChronoNetwork.CHANNEL.sendToServer(new SyncGlowColorPacket(
                        ClientShaderHandler.getLastAutoR(),
                        ClientShaderHandler.getLastAutoG(),
                        ClientShaderHandler.getLastAutoB()));
            } else {
                // 读取 scoreboard chrono_r/g/b
                float[] detected = null;
                Scoreboard sb = mc.f_91074_.m_36329_();
                Objective objR = sb.m_83477_("chrono_r");
                Objective objG = sb.m_83477_("chrono_g");
                Objective objB = sb.m_83477_("chrono_b");
                if (objR != null && objG != null && objB != null) {
                    // Scores are percentages clamped to the 0 to 1 range: a score of 50 gives 0.5,
                    // 150 gives 1.0 and -20 gives 0.
                    float sr = Mth.m_14036_(sb.m_83471_(mc.f_91074_.m_6302_(), objR).m_83400_() / 100f, 0f, 1f);
                    float sg = Mth.m_14036_(sb.m_83471_(mc.f_91074_.m_6302_(), objG).m_83400_() / 100f, 0f, 1f);
                    float sb2 = Mth.m_14036_(sb.m_83471_(mc.f_91074_.m_6302_(), objB).m_83400_() / 100f, 0f, 1f);
                    // A near-white scoreboard color is ignored in the same way as a near-white
                    // target, and the faction-based color is used instead.
                    if (sr < 0.95f || sg < 0.95f || sb2 < 0.95f) {
                        detected = new float[]{sr, sg, sb2};
                    }
                }
                if (detected == null) {
                    detected = MaltruantFactionHelper.resolveChronosapienGlowColor(mc.f_91074_);
                }
                // If the faction lookup returns null, no packet is sent this cycle.
                if (detected != null) {
                    ChronoNetwork.CHANNEL.sendToServer(new SyncGlowColorPacket(detected[0], detected[1], detected[2]));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        Vec2 shakeOffset = CameraShakeClientHelper.getClientShakeOffset();
        // A zero offset on both axes leaves the camera untouched. Otherwise the x component is
        // added to pitch and the y component to yaw.
        if (shakeOffset.f_82470_ != 0f || shakeOffset.f_82471_ != 0f) {
            event.setPitch(event.getPitch() + shakeOffset.f_82470_);
            event.setYaw(event.getYaw() + shakeOffset.f_82471_);
        }
    }

    /**
     * Static, so the stencil buffer is enabled only once per client run, not on every screen init.
     */
    private static boolean chrono$stencilEnabled = false;

    @SubscribeEvent
    public static void onFramebufferResize(ScreenEvent.Init.Post event) {
        if (chrono$stencilEnabled) return;
        // Enabled on the main render target after the first screen finishes init.
        Minecraft.m_91087_().m_91385_().enableStencil();
        chrono$stencilEnabled = true;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Called for every stage of the level render, passing the same event to the three
        // renderers in this fixed order.
        TimeFieldRenderer.render(event);
        ExoSkullGroundFractureRenderer.render(event);
        GrayBlockEffect.render(event);
    }

}
