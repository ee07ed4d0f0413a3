/*
 * Binds six block entity types from BlockRegistry to their GeckoLib renderers when the renderer
 * registration event fires on the mod event bus. The subscriber annotation restricts this class to
 * the client distribution, so none of these renderers is registered on a dedicated server.
 */
package chrono.block.render;

import chrono.block.BlockRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class RenderRegistry {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each factory ignores the provider context and builds a new renderer. get() is called
        // while the event runs, so the block entity types must already be registered by then.
        event.registerBlockEntityRenderer(BlockRegistry.MALTRUANT_KEY.get(), ctx -> new MaltruantKeyRenderer());
        event.registerBlockEntityRenderer(BlockRegistry.MALTRUANT_GEAR.get(), ctx -> new MaltruantGearRenderer());
        event.registerBlockEntityRenderer(BlockRegistry.MALTRUANT_HEX.get(), ctx -> new MaltruantHexRenderer());
        event.registerBlockEntityRenderer(BlockRegistry.MALTRUANT_PARTI.get(), ctx -> new MaltruantPartIRenderer());
        event.registerBlockEntityRenderer(BlockRegistry.MALTRUANT_PARTII.get(), ctx -> new MaltruantPartIIRenderer());
        event.registerBlockEntityRenderer(BlockRegistry.TIME_BOMB.get(), ctx -> new TimeBombRenderer());
    }
}
