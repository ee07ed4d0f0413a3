// Stand-in for Palladium's net.threetag.palladium.client.energybeam.EnergyBeam: only what the mod uses.
package net.threetag.palladium.client.energybeam;

import net.threetag.palladium.entity.BodyPart;
import net.threetag.palladium.util.PerspectiveValue;

import org.joml.Vector3f;

// One beam: the body part it starts from, its offset per perspective, and its renderer.
public class EnergyBeam {
    private final BodyPart anchor;
    private final PerspectiveValue<Vector3f> offset;
    private final LaserBeamRenderer renderer;

    public EnergyBeam(BodyPart anchor, PerspectiveValue<Vector3f> offset, LaserBeamRenderer renderer) {
        this.anchor = anchor;
        this.offset = offset;
        this.renderer = renderer;
    }
}
