// Stand-in for Palladium's net.threetag.palladium.client.renderer.DynamicColor: only what the mod uses.
package net.threetag.palladium.client.renderer;

import java.awt.Color;

import net.threetag.palladium.util.context.DataContext;

// A colour that may depend on context; this stand-in only has fixed colours.
public class DynamicColor {
    private final Color color;

    protected DynamicColor(Color color) {
        this.color = color;
    }

    public static DynamicColor staticColor(Color color) {
        return new DynamicColor(color);
    }

    public Color getColor(DataContext context) {
        return color;
    }
}
