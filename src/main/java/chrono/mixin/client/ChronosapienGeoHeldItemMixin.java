/*
 * Gives Palladium's GeckoRenderLayerModel its own getRenderLayers, so this renderer always reports
 * exactly one layer: a ChronosapienHeldItemGeoLayer bound to itself. The @Pseudo marker lets the
 * mixin be declared against a class that may be absent at runtime.
 */
package chrono.mixin.client;

import chrono.client.render.ChronosapienHeldItemGeoLayer;

import java.util.List;

import net.threetag.palladium.compat.geckolib.renderlayer.GeckoLayerState;
import net.threetag.palladium.compat.geckolib.renderlayer.GeckoRenderLayerModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;

import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

@Pseudo
@Mixin(value = GeckoRenderLayerModel.class, remap = false)
public abstract class ChronosapienGeoHeldItemMixin implements GeoRenderer<GeckoLayerState> {

    @Unique private List<GeoRenderLayer<GeckoLayerState>> chrono$renderLayers;

    @Override
    @SuppressWarnings("unchecked")
    public List<GeoRenderLayer<GeckoLayerState>> getRenderLayers() {
        // The list is built on the first call and then reused, so every caller shares the same
        // layer instance for this renderer.
        if (this.chrono$renderLayers == null) {
            var gr = (GeoRenderer<GeckoLayerState>)(GeoRenderer<?>)this;
            // List.of gives an immutable list, so callers cannot add to or remove from this layer
            // set.
            this.chrono$renderLayers = List.of(new ChronosapienHeldItemGeoLayer(gr));
        }
        return this.chrono$renderLayers;
    }
}
