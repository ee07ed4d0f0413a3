// Stand-in for Palladium's net.threetag.palladium.util.PerspectiveValue: only what the mod uses.
package net.threetag.palladium.util;

public record PerspectiveValue<T>(T firstPerson, T thirdPerson) {
}
