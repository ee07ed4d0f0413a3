// Stand-in for Palladium's net.threetag.palladium.client.PalladiumKeyMappings: only what the mod uses.
package net.threetag.palladium.client;

public class PalladiumKeyMappings {
}
