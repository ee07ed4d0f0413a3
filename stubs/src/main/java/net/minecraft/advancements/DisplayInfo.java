// Stand-in for Minecraft's net.minecraft.advancements.DisplayInfo: how an advancement is shown.
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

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

  // For the stand-in host's data run: the display as plain JSON.
  public JsonObject standinToJson() {
    JsonObject json = new JsonObject();
    JsonObject iconJson = new JsonObject();
    iconJson.addProperty("item", String.valueOf(ForgeRegistries.ITEMS.getKey(icon.m_41720_())));
    if (icon.m_41783_() != null) iconJson.addProperty("nbt", icon.m_41783_().toString());
    json.add("icon", iconJson);
    json.add("title", componentJson(title));
    json.add("description", componentJson(description));
    json.addProperty("frame", frame.m_15548_());
    json.addProperty("show_toast", showToast);
    json.addProperty("announce_to_chat", announceChat);
    json.addProperty("hidden", hidden);
    if (background != null) json.addProperty("background", background.toString());
    return json;
  }

  private static JsonObject componentJson(Component component) {
    JsonObject json = new JsonObject();
    // Only a translation key or the plain text is written, dropping arguments and style, while
    // Minecraft serializes the full component.
    String key = component instanceof MutableComponent m ? m.standinKey() : null;
    if (key != null) json.addProperty("translate", key);
    else json.addProperty("text", component.getString());
    return json;
  }
}
