/*
 * Wires the mod's client-only visuals into Forge's mod event bus. Each annotated static method
 * handles one registration event: binding renderers to entity types, adding a boss-bar overlay,
 * tinting one item layer, or registering item model properties. Client setup defers the property
 * registration and a stencil request to the main thread. The property callbacks read
 * CompassClientLogic and the stack's own tag, so item models follow current state.
 */
package chrono.event;

import chrono.block.render.ChronoFallingBlockRenderer;
import chrono.entity.EntityRegistry;
import chrono.entity.render.ChronoBlockMarkerRenderer;
import chrono.entity.render.ExoSkullRenderer;
import chrono.entity.render.KiraraHoshiRenderer;
import chrono.entity.render.MaltruantRenderer;
import chrono.entity.render.ShipRenderer;
import chrono.entity.render.SubdoraRenderer;
import chrono.entity.render.TimeBeastRenderer;
import chrono.entity.render.TimePortalRenderer;
import chrono.gui.ChronoBossBarOverlay;
import chrono.item.ItemRegistry;
import chrono.item.ShipBucketItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Registered on the MOD bus with Dist.CLIENT, so these handlers run only on a physical client and
 * receive mod lifecycle events, not game events.
 */
@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModBusEvents {

    /**
     * Registers the specific renderers for Chrono entities and blocks.
     * * This method binds the logic classes (Renderers) to the EntityTypes defined in the game,
     * ensuring that models and textures are correctly handled by the engine.
     * * @param event The event fired to allow entity renderer registration.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Map entities to their custom renderers.
        event.registerEntityRenderer(EntityRegistry.TIME_BEAST.get(), TimeBeastRenderer::new);

        event.registerEntityRenderer(EntityRegistry.MALTRUANT.get(), MaltruantRenderer::new);

        event.registerEntityRenderer(EntityRegistry.TIME_PORTAL.get(), TimePortalRenderer::new);

        event.registerEntityRenderer(EntityRegistry.EXO_SKULL.get(), ExoSkullRenderer::new);

        event.registerEntityRenderer(EntityRegistry.SUBDORA.get(), SubdoraRenderer::new);

        event.registerEntityRenderer(EntityRegistry.KIRARA_HOSHI.get(), KiraraHoshiRenderer::new);
        
        event.registerEntityRenderer(EntityRegistry.SHIP.get(), ShipRenderer::new);
        
        // Unlike the lines around it, this binds a vanilla EntityType, not a Chrono registry
        // entry, to a Chrono renderer.
        event.registerEntityRenderer(EntityType.f_20450_, ChronoFallingBlockRenderer::new);
        
        event.registerEntityRenderer(EntityRegistry.TIME_BOMB_MARKER.get(), ChronoBlockMarkerRenderer::new);


        // The marker types all share one renderer class, and each registration passes the
        // constructor reference, so a separate ChronoBlockMarkerRenderer is built per type.
        event.registerEntityRenderer(EntityRegistry.MALTRUANT_KEY_MARKER.get(), ChronoBlockMarkerRenderer::new);
        event.registerEntityRenderer(EntityRegistry.MALTRUANT_GEAR_MARKER.get(), ChronoBlockMarkerRenderer::new);
        event.registerEntityRenderer(EntityRegistry.MALTRUANT_HEX_MARKER.get(), ChronoBlockMarkerRenderer::new);

        event.registerEntityRenderer(EntityRegistry.MALTRUANT_PART1_MARKER.get(), ChronoBlockMarkerRenderer::new);
        event.registerEntityRenderer(EntityRegistry.MALTRUANT_PART2_MARKER.get(), ChronoBlockMarkerRenderer::new);
    }

    /**
     * Registers the custom Boss Bar overlay.
     * This adds a specific UI element above the standard boss health bar.
     * * @param event The event fired to allow GUI overlay registration.
     */
    @SubscribeEvent
    public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
        // Anchoring to the vanilla boss progress overlay id places ChronoBossBarOverlay.render in
        // the draw order directly above it, so it is drawn over the standard bars.
        event.registerAbove(
                VanillaGuiOverlay.BOSS_EVENT_PROGRESS.id(),
                "chrono_bossbars",
                ChronoBossBarOverlay.render
        );
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Tint index 1 takes its colour from the stack via ShipBucketItem.getGlowColor. Every
        // other layer returns 0xFFFFFF, which leaves its texture colours unchanged.
        event.register(
                (stack, tintIndex) -> tintIndex == 1 ? ShipBucketItem.getGlowColor(stack) : 0xFFFFFF,
                ItemRegistry.SHIP_BUCKET.get()
        );
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the lambda on the main thread after the parallel setup phase, which is
        // where ItemProperties registration belongs.
        event.enqueueWork(() -> {
            ItemProperties.register(
                    ItemRegistry.GALVAN_COMPASS.get(),
                    new ResourceLocation("angle"),
                    (stack, level, entity, seed) -> {
                        // level may be null here. The cast of null succeeds, and
                        // calculateCompassAngle answers 1.0 for a null level.
                        return CompassClientLogic.calculateCompassAngle(
                                stack, (ClientLevel) level, entity
                        );
                    }
            );
         

         
            ItemProperties.register(
                ItemRegistry.GALVAN_EMP.get(),
                new ResourceLocation("chrono", "on"),
                (stack, level, entity, seed) -> {
                    // The tag may be absent on a fresh stack. The null check keeps the property at
                    // 0.0, and the model sees 1.0 only once Enabled is written as true.
                    CompoundTag tag = stack.m_41783_();
                    return tag != null && tag.m_128471_("Enabled") ? 1.0F : 0.0F;
                }
            );
        });

        event.enqueueWork(() -> {
            // Asks the render target returned by the client for a stencil buffer, in a separate
            // queued task after the property registrations.
            Minecraft.m_91087_().m_91385_().enableStencil();
        });
    }
}
