// Stand-in for Palladium's net.threetag.palladium.compat.geckolib.renderlayer.GeckoRenderLayerModel: only what the mod uses.
package net.threetag.palladium.compat.geckolib.renderlayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

// Renders a gecko layer state for the entity currently being drawn.
public class GeckoRenderLayerModel implements GeoRenderer<GeckoLayerState> {
    private final GeoModel<GeckoLayerState> model;
    private final List<GeoRenderLayer<GeckoLayerState>> renderLayers = new ArrayList<>();
    private GeckoLayerState animatable;
    private Entity currentEntity;

    public GeckoRenderLayerModel(GeoModel<GeckoLayerState> model) {
        this.model = model;
    }

    @Override
    public GeoModel<GeckoLayerState> getGeoModel() {
        return model;
    }

    @Override
    public List<GeoRenderLayer<GeckoLayerState>> getRenderLayers() {
        return renderLayers;
    }
}
