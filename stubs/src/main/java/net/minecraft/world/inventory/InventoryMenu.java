// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: only what the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
  public static final ResourceLocation f_39692_ = new ResourceLocation("textures/atlas/blocks.png");
  private static final EquipmentSlot[] SLOT_IDS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

  private final Player owner;

  // Menu ids as in the host: 0 result, 1-4 crafting grid, 5-8 armor (head first), 9-35 main, 36-44 hotbar, 45 offhand.
  public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
    this.owner = owner;
    // One plain container backs both the result slot and the grid, so nothing is crafted, unlike
    // Minecraft's result slot.
    Container crafting = new CraftingGrid();
    for (int i = 0; i < 5; ++i) {
      m_38897_(new Slot(crafting, i, 0, 0));
    }
    for (int i = 0; i < 4; ++i) {
      EquipmentSlot equipmentSlot = SLOT_IDS[i];
      // Unlike Minecraft's, these slots take stacks above one and never stop binding-cursed items
      // from being taken.
      m_38897_(new Slot(playerInventory, 39 - i, 8, 8 + i * 18) {
        @Override
        public boolean m_5857_(ItemStack stack) {
          return stack.m_41720_().canEquip(stack, equipmentSlot, InventoryMenu.this.owner);
        }
      });
    }
    for (int i = 9; i < 36; ++i) {
      m_38897_(new Slot(playerInventory, i, 0, 0));
    }
    for (int i = 0; i < 9; ++i) {
      m_38897_(new Slot(playerInventory, i, 0, 0));
    }
    m_38897_(new Slot(playerInventory, 40, 77, 62));
  }

  private static final class CraftingGrid implements Container {
    private final ItemStack[] items = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};

    @Override
    public int m_6643_() {
      return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
      return items[slot];
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
      items[slot] = stack;
    }
  }
}
