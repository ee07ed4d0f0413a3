/*
 * Defines the "time_reborn" enchantment's display name, its level range and cost formulas, and
 * which stacks it may go on. The same stack check is used both for `m_6081_` and for the
 * enchanting table. The constructor is protected, so the instance is created from this package by
 * the register.
 */
package chrono.enchantment;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

import org.jetbrains.annotations.NotNull;

public class TimeRebornEnchantment extends Enchantment {

    protected TimeRebornEnchantment(Enchantment.Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        super(rarity, category, slots);
    }

    @Override
    public @NotNull Component m_44700_(int level) {
        // The marker glyph is styled with the `chrono:default` resource location and placed before
        // the translated name.
        MutableComponent marker = Component.m_237113_("\uE999")
                .m_130938_(style -> style.m_131150_(new ResourceLocation("chrono", "default")));
        MutableComponent name = Component.m_237115_("enchantment.chrono.time_reborn");
        MutableComponent levelTxt = Component.m_237119_();

        // Only levels above 1 get a gold level suffix from the `enchantment.level.<n>` key, plus a
        // separating space after the name. At level 1 the suffix stays the `m_237119_()` component
        // and no space is added.
        if (level > 1) {
            levelTxt = Component.m_237115_("enchantment.level." + level)
                    .m_130940_(ChatFormatting.GOLD);
            name.m_7220_(Component.m_237113_(" "));
        }

        return Component.m_237119_().m_7220_(marker).m_7220_(name).m_7220_(levelTxt);
    }

    @Override
    public int m_6586_() {
        return 5;
    }

    @Override
    public int m_6183_(int level) {
        // Grows by 5 per level: level 1 gives 20 and level 3 gives 30.
        return 20 + (level - 1) * 5;
    }

    @Override
    public int m_6175_(int level) {
        // Grows by 10 per level: level 1 gives 50 and level 3 gives 70. This stays 30 above the
        // other formula at level 1 and rises faster.
        return 50 + (level - 1) * 10;
    }

    @Override
    public boolean m_6591_() {
        return true;
    }
    
    @Override
    public boolean m_6594_() {
        return false;
    }

    @Override
    public boolean m_6592_() {
        return false;
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // An armor item passes only when its slot is CHEST. Any other armor is rejected before the
        // item and weapon checks run. A non-armor stack passes if it matches `Items.f_42713_` or
        // the WEAPON category accepts its item.
        if (stack.m_41720_() instanceof ArmorItem armor) {
            return armor.m_40402_() == EquipmentSlot.CHEST;
        }
        return stack.m_150930_(Items.f_42713_) || EnchantmentCategory.WEAPON.m_7454_(stack.m_41720_());
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return this.m_6081_(stack);
    }
}
