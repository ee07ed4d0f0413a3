/*
 * Draws the hex block entity through GeckoLib with MaltruantHexBlockModel, scaled uniformly by
 * 1.5.
 */
package chrono.block.render;

import chrono.block.MaltruantHexBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class MaltruantHexRenderer extends GeoBlockRenderer<MaltruantHexBlockEntity> {
    public MaltruantHexRenderer() {
        super(new MaltruantHexBlockModel());
        withScale(1.5F);
    }
}
