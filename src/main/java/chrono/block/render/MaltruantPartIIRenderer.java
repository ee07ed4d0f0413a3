/*
 * Draws the second part block entity through GeckoLib with MaltruantPartIIBlockModel, scaled
 * uniformly by 1.5.
 */
package chrono.block.render;

import chrono.block.MaltruantPartIIBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class MaltruantPartIIRenderer extends GeoBlockRenderer<MaltruantPartIIBlockEntity> {
    public MaltruantPartIIRenderer() {
        super(new MaltruantPartIIBlockModel());
        withScale(1.5F);
    }
}
