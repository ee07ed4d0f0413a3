/*
 * Draws the first part block entity through GeckoLib with MaltruantPartIBlockModel at scale 1.0,
 * which leaves the model size unchanged.
 */
package chrono.block.render;

import chrono.block.MaltruantPartIBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class MaltruantPartIRenderer extends GeoBlockRenderer<MaltruantPartIBlockEntity> {
    public MaltruantPartIRenderer() {
        super(new MaltruantPartIBlockModel());
        withScale(1.0F);
    }
}
