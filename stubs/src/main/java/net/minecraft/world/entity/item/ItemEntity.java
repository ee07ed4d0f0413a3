// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: only what the mod uses.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
  private ItemStack item = ItemStack.f_41583_;
  private int age;
  private int pickupDelay;

  public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
    super(type, level);
  }

  public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
    this(EntityType.f_20461_, level);
    this.m_6034_(x, y, z);
    this.item = stack;
  }

  public ItemStack m_32055_() { return item; }
  public void m_32045_(ItemStack stack) { this.item = stack; }
  public void m_149678_() { this.age = Short.MIN_VALUE; }
  public void m_32010_(int ticks) { this.pickupDelay = ticks; }

  // playerTouch: on the server, once the pickup delay is over, Forge's EntityItemPickupEvent may refuse the pickup; otherwise
  // the stack goes into the player's inventory, and the item entity is gone when all of it went in.
  @Override
  public void m_6123_(net.minecraft.world.entity.player.Player player) {
    if (m_9236_().f_46443_ || pickupDelay > 0) return;
    if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.EntityItemPickupEvent(player, this))) return;
    player.m_150109_().m_36054_(item);
    if (item.m_41619_()) m_146870_();
  }

  // tick: Forge lets the item take over first; otherwise the item falls, slows, ages, and is gone at its lifespan.
  @Override
  public void m_8119_() {
    // Never merges with nearby item stacks, unlike Minecraft.
    if (item.m_41619_()) {
      m_146870_();
      return;
    }
    if (item.m_41720_().onEntityItemUpdate(item, this)) return;
    super.m_8119_();
    if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
    if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
    m_6478_(net.minecraft.world.entity.MoverType.SELF, m_20184_());
    double f = m_20096_() ? 0.6 * 0.98 : 0.98;
    net.minecraft.world.phys.Vec3 v = m_20184_();
    m_20334_(v.f_82479_ * f, v.f_82480_ * 0.98 * (m_20096_() && v.f_82480_ < 0 ? -0.5 : 1.0), v.f_82481_ * f);
    if (age != Short.MIN_VALUE) age++;
    if (!m_9236_().f_46443_ && age >= item.m_41720_().getEntityLifespan(item, m_9236_())) m_146870_();
  }

  @Override
  protected void m_8097_() {}

  @Override
  protected void m_7380_(CompoundTag tag) {
    // Age and PickupDelay are written as ints; Minecraft writes shorts.
    tag.m_128405_("Age", age);
    tag.m_128405_("PickupDelay", pickupDelay);
    if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
  }

  @Override
  protected void m_7378_(CompoundTag tag) {
    age = tag.m_128451_("Age");
    pickupDelay = tag.m_128451_("PickupDelay");
    item = ItemStack.m_41712_(tag.m_128469_("Item"));
    if (item.m_41619_()) m_146870_();
  }
}
