/*
 * Looks up another mod's item by namespace and path and wraps it in a stack of the given count.
 * When the registry yields null or the air item, it returns the shared empty stack instead.
 */
package chrono.entity.util;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class ModIntegrationUtils {

    /**
     * 安全获取外部模组的物品
     * @param modId 模组ID
     * @param path 物品路径
     * @param count 数量
     * @return 物品堆栈（如果未找到则返回空物品）
     */
    public static ItemStack getExternalStack(String modId, String path, int count) {
        ResourceLocation loc = new ResourceLocation(modId, path);
        Item item = ForgeRegistries.ITEMS.getValue(loc);

        // 如果物品存在且不是空气，则返回堆叠
        if (item != null && item != Items.f_41852_) {
            return new ItemStack(item, count);
        }
        return ItemStack.f_41583_;
    }
}
