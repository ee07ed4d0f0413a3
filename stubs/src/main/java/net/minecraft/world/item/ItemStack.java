// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: only what the mod uses.
package net.minecraft.world.item;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only the item, the count, the tag and a cached name; Minecraft's stack under Forge also
 * carries capabilities.
 */
public final class ItemStack {
  public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

  @Nullable
  private final Item item;
  private int count;
  @Nullable
  private CompoundTag tag;
  @Nullable
  private Component hoverName;

  public ItemStack(ItemLike item) {
    this(item, 1);
  }

  public ItemStack(ItemLike item, int count) {
    this.item = item == null ? null : item.m_5456_();
    this.count = count;
  }

  public static ItemStack m_41712_(CompoundTag nbt) {
    ResourceLocation id = ResourceLocation.m_135820_(nbt.m_128461_("id"));
    Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
    if (item == null) {
      return f_41583_;
    }
    ItemStack stack = new ItemStack(item, nbt.m_128445_("Count"));
    if (nbt.m_128425_("tag", 10)) {
      stack.tag = nbt.m_128469_("tag").m_6426_();
    }
    return stack;
  }

  public CompoundTag m_41739_(CompoundTag nbt) {
    ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
    nbt.m_128359_("id", id == null ? "minecraft:air" : id.toString());
    nbt.m_128344_("Count", (byte) count);
    if (tag != null) {
      nbt.m_128365_("tag", tag.m_6426_());
    }
    return nbt;
  }

  public boolean m_41619_() {
    return item == null || item == Items.f_41852_ || count <= 0;
  }

  public Item m_41720_() {
    return m_41619_() ? Items.f_41852_ : item;
  }

  public boolean m_150930_(Item other) {
    return m_41720_() == other;
  }

  public boolean m_204117_(TagKey<Item> key) {
    // Item tags come from datapacks, which the stand-in does not load.
    return false;
  }

  public int m_41613_() {
    return m_41619_() ? 0 : count;
  }

  public void m_41764_(int count) {
    this.count = count;
  }

  public void m_41774_(int amount) {
    this.count -= amount;
  }

  public ItemStack m_41777_() {
    return m_255036_(count);
  }

  public ItemStack m_255036_(int newCount) {
    if (m_41619_()) {
      return f_41583_;
    }
    ItemStack copy = new ItemStack(item, newCount);
    copy.tag = tag == null ? null : tag.m_6426_();
    copy.hoverName = hoverName;
    return copy;
  }

  public ItemStack m_41620_(int amount) {
    int taken = Math.min(amount, count);
    ItemStack part = m_255036_(taken);
    m_41774_(taken);
    return part;
  }

  public static boolean m_150942_(ItemStack a, ItemStack b) {
    if (!a.m_150930_(b.m_41720_())) {
      return false;
    }
    return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
  }

  @Nullable
  public CompoundTag m_41783_() {
    return tag;
  }

  public CompoundTag m_41784_() {
    if (tag == null) {
      tag = new CompoundTag();
    }
    return tag;
  }

  public void m_41751_(@Nullable CompoundTag tag) {
    this.tag = tag;
    this.hoverName = null;
  }

  @Nullable
  public CompoundTag m_41737_(String key) {
    return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
  }

  public CompoundTag m_41698_(String key) {
    CompoundTag element = m_41737_(key);
    if (element == null) {
      element = new CompoundTag();
      m_41784_().m_128365_(key, element);
    }
    return element;
  }

  // inventoryTick: the holder's tick reaches the item.
  public void m_41666_(net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
    // Minecraft also counts down the stack's pick-up animation timer here; this stub has no such
    // timer.
    if (!m_41619_()) item.m_6883_(this, level, entity, slot, selected);
  }

  public int m_41773_() {
    return tag == null ? 0 : tag.m_128451_("Damage");
  }

  public void m_41721_(int damage) {
    m_41784_().m_128405_("Damage", Math.max(0, damage));
  }

  public boolean m_41793_() {
    return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty();
  }

  public ItemStack m_41714_(@Nullable Component name) {
    CompoundTag display = m_41737_("display");
    if (name == null) {
      if (display != null) {
        display.m_128473_("Name");
      }
      hoverName = null;
      return this;
    }
    if (display == null) {
      display = new CompoundTag();
      m_41784_().m_128365_("display", display);
    }
    // Minecraft writes the name as JSON text that keeps its style; this stub writes only the plain
    // string.
    display.m_128359_("Name", name.getString());
    hoverName = name;
    return this;
  }

  public boolean m_41788_() {
    CompoundTag display = m_41737_("display");
    return display != null && display.m_128425_("Name", 8);
  }

  public Component m_41786_() {
    if (m_41788_()) {
      // Minecraft parses the stored JSON; here a name read back from a tag becomes literal text
      // with no style.
      return hoverName != null ? hoverName : Component.m_237113_(m_41737_("display").m_128461_("Name"));
    }
    return m_41720_().m_7626_(this);
  }

  // Forge IForgeItemStack extension
  public int getEnchantmentLevel(Enchantment enchantment) {
    return EnchantmentHelper.getTagEnchantmentLevel(enchantment, this);
  }
}
