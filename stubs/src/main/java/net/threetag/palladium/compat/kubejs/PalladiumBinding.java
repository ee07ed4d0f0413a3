// Stand-in for Palladium's net.threetag.palladium.compat.kubejs.PalladiumBinding: only what the mod uses.
package net.threetag.palladium.compat.kubejs;

public class PalladiumBinding {
}
