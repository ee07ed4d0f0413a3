/*
 * Declares the mod's enchantment register under the "chrono" namespace. It holds a single entry,
 * "time_reborn": a `TimeRebornEnchantment` with rarity RARE, the WEAPON category, and the
 * main-hand and chest slots. The supplier builds the instance when the register creates it, and
 * `TimeRebornEvents` reads it back with `TIME_REBORN.get()`.
 */
package chrono.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class EnchantmentsRegistry {
    public static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "chrono");

    public static final RegistryObject<Enchantment> TIME_REBORN =
            ENCHANTMENTS.register("time_reborn", () -> new TimeRebornEnchantment(
                    Enchantment.Rarity.RARE,
                    EnchantmentCategory.WEAPON,
                    new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.CHEST}
            ));
}
