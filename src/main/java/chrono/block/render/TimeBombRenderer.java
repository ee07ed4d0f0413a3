/*
 * Renders the time bomb through TimeBombModel at 0.65 scale, with TimeBombGlowLayer attached so
 * the glow and field draw together with the base model.
 */
package chrono.block.render;

import chrono.block.TimeBombEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class TimeBombRenderer extends GeoBlockRenderer<TimeBombEntity> {
    public TimeBombRenderer() {
        super(new TimeBombModel());
        addRenderLayer(new TimeBombGlowLayer(this));
        withScale(0.65F);
    }
}
