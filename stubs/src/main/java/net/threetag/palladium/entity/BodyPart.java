// Stand-in for Palladium's net.threetag.palladium.entity.BodyPart: only what the mod uses.
package net.threetag.palladium.entity;

public enum BodyPart {
    CHEST,
    RIGHT_ARM
}
