// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: only what the mod uses.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public abstract class Player extends LivingEntity {
  private final Inventory inventory = new Inventory(this);
  private final Abilities abilities = new Abilities();
  public final InventoryMenu f_36095_;
  public AbstractContainerMenu f_36096_;

  // The host's constructor also takes a com.mojang.authlib.GameProfile, which is not available here.
  protected Player(Level level, BlockPos pos, float yRot) {
    super(EntityType.f_20532_, level);
    this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, yRot, 0.0F);
    this.f_36095_ = new InventoryMenu(this.inventory, !level.f_46443_, this);
    this.f_36096_ = this.f_36095_;
    // Player.createAttributes(): a bare hand deals 1 damage and a player walks at 0.1.
    this.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_).m_22100_(1.0D);
    this.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_).m_22100_(0.1D);
  }

  // The real name comes from the GameProfile; the stand-in host sets it.
  private String profileName = "Player";

  public void setProfileName(String name) { this.profileName = name; }

  @Override
  public Component m_7755_() { return Component.m_237113_(profileName); }

  // Forge posts PlayerTickEvent START and END around each player tick.
  @Override
  public void m_8119_() {
    net.minecraftforge.fml.LogicalSide side = m_9236_().f_46443_ ? net.minecraftforge.fml.LogicalSide.CLIENT : net.minecraftforge.fml.LogicalSide.SERVER;
    net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(side, net.minecraftforge.event.TickEvent.Phase.START, this));
    super.m_8119_();
    net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(side, net.minecraftforge.event.TickEvent.Phase.END, this));
  }

  // aiStep: on the server the player travels by its motion (so a push moves it and dies away) and, while alive, touches
  // the entities within its box grown by 1, 0.5, 1 (items are picked up); the inventory ticks on both sides.
  @Override
  public void m_8107_() {
    super.m_8107_();
    if (!m_9236_().f_46443_) {
      m_7023_(net.minecraft.world.phys.Vec3.f_82478_);
      if (m_6084_() && !m_5833_()) {
        for (net.minecraft.world.entity.Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(1.0, 0.5, 1.0), e -> !e.m_213877_())) e.m_6123_(this);
      }
    }
    inventory.m_36068_();
  }

  public Inventory m_150109_() { return inventory; }

  // A player's equipment lives in its inventory: selected hotbar slot, offhand slot and armour slots.
  @Override
  public ItemStack m_6844_(net.minecraft.world.entity.EquipmentSlot slot) {
    return switch (slot) {
      case MAINHAND -> inventory.m_36056_();
      case OFFHAND -> inventory.f_35976_.get(0);
      case FEET -> inventory.f_35975_.get(0);
      case LEGS -> inventory.f_35975_.get(1);
      case CHEST -> inventory.f_35975_.get(2);
      case HEAD -> inventory.f_35975_.get(3);
    };
  }

  @Override
  public void m_8061_(net.minecraft.world.entity.EquipmentSlot slot, ItemStack stack) {
    switch (slot) {
      case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
      case OFFHAND -> inventory.f_35976_.set(0, stack);
      case FEET -> inventory.f_35975_.set(0, stack);
      case LEGS -> inventory.f_35975_.set(1, stack);
      case CHEST -> inventory.f_35975_.set(2, stack);
      case HEAD -> inventory.f_35975_.set(3, stack);
    }
  }
  public Abilities m_150110_() { return abilities; }
  public void m_6885_() {}

  public abstract boolean m_5833_();
  public abstract boolean m_7500_();

  @Nullable
  public Scoreboard m_36329_() {
    return m_9236_().m_6188_();
  }
  @Override
  public String m_6302_() { return m_7755_().getString(); }

  public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

  /**
   * includeThrowerName is ignored; the entity gets no motion or thrower and is not added to the
   * level, unlike a server player's drop in Minecraft.
   */
  @Nullable
  public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
    if (stack.m_41619_()) return null;
    ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
    // A thrown item waits 40 ticks before it can be picked up.
    item.m_32010_(40);
    return item;
  }

  /**
   * Both do nothing here; Minecraft shows the message and plays the sound to the player.
   */
  public void m_5661_(Component message, boolean actionBar) {}
  public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

  public boolean canReach(BlockPos pos, double padding) {
    double reach = (m_7500_() ? 5.0 : 4.5) + padding;
    double dx = pos.m_123341_() + 0.5 - m_20185_();
    double dy = pos.m_123342_() + 0.5 - m_20188_();
    double dz = pos.m_123343_() + 0.5 - m_20189_();
    return dx * dx + dy * dy + dz * dz < reach * reach;
  }

  @Override
  public boolean m_142391_() { return false; }
}
