// Stand-in for Minecraft's net.minecraft.advancements.DisplayInfo: how an advancement is shown.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class DisplayInfo {
  private final ItemStack icon;
  private final Component title;
  private final Component description;
  private final ResourceLocation background;
  private final FrameType frame;
  private final boolean showToast;
  private final boolean announceChat;
  private final boolean hidden;

  public DisplayInfo(ItemStack icon, Component title, Component description, ResourceLocation background,
      FrameType frame, boolean showToast, boolean announceChat, boolean hidden) {
    this.icon = icon;
    this.title = title;
    this.description = description;
    this.background = background;
    this.frame = frame;
    this.showToast = showToast;
    this.announceChat = announceChat;
    this.hidden = hidden;
  }

  public Component m_14977_() {
    return title;
  }

  public Component m_14985_() {
    return description;
  }

  public ItemStack m_14990_() {
    return icon;
  }

  public ResourceLocation m_14991_() {
    return background;
  }

  public FrameType m_14992_() {
    return frame;
  }

  public boolean m_14993_() {
    return hidden;
  }
}
