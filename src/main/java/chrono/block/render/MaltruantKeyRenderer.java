/*
 * Draws the key block entity through GeckoLib with MaltruantKeyBlockModel, scaled by 2.25, the
 * largest scale among these renderers.
 */
package chrono.block.render;

import chrono.block.MaltruantKeyBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class MaltruantKeyRenderer extends GeoBlockRenderer<MaltruantKeyBlockEntity> {
    public MaltruantKeyRenderer() {
        super(new MaltruantKeyBlockModel());
        withScale(2.25F);
    }
}
