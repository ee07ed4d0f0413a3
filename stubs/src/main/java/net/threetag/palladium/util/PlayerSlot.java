// Stand-in for Palladium's net.threetag.palladium.util.PlayerSlot: only what the mod uses.
package net.threetag.palladium.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

// An equipment slot of a living entity.
public class PlayerSlot {
    private final EquipmentSlot slot;

    public PlayerSlot(EquipmentSlot slot) {
        this.slot = slot;
    }

    public EquipmentSlot getEquipmentSlot() {
        return slot;
    }

    public List<ItemStack> getItems(LivingEntity entity) {
        List<ItemStack> items = new ArrayList<>();
        items.add(entity.m_6844_(slot));
        return items;
    }

    public void clear(LivingEntity entity) {
        entity.m_8061_(slot, ItemStack.f_41583_);
    }
}
