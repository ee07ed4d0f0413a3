// Stand-in for Palladium's net.threetag.palladium.client.energybeam.LaserBeamRenderer: only what the mod uses.
package net.threetag.palladium.client.energybeam;

import net.threetag.palladium.client.renderer.LaserRenderer;

public class LaserBeamRenderer {
    private final LaserRenderer laserRenderer;

    public LaserBeamRenderer(LaserRenderer laserRenderer) {
        this.laserRenderer = laserRenderer;
    }
}
