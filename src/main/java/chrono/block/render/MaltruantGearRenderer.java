/*
 * Draws the gear block entity through GeckoLib with MaltruantGearBlockModel, scaled uniformly by
 * 1.5.
 */
package chrono.block.render;

import chrono.block.MaltruantGearBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class MaltruantGearRenderer extends GeoBlockRenderer<MaltruantGearBlockEntity> {
    public MaltruantGearRenderer() {
        super(new MaltruantGearBlockModel());
        withScale(1.5F);
    }
}
