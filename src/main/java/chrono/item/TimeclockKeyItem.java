/*
 * Declares a key item that adds nothing to the tooltip item class it extends.
 */
package chrono.item;

import net.minecraft.world.item.Item;

public class TimeclockKeyItem extends ItemRegistry.TooltipItem {
    public TimeclockKeyItem(Item.Properties properties, String tooltipKey) {
        super(properties, tooltipKey);
    }
}
