// Stand-in for Minecraft's net.minecraft.network.chat.Component: only what the mod uses.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
  @Override
  String getString();

  static MutableComponent m_237113_(String text) {
    return MutableComponent.literal(text);
  }

  static MutableComponent m_237115_(String key) {
    return MutableComponent.translatable(key, new Object[0]);
  }

  static MutableComponent m_237110_(String key, Object... args) {
    return MutableComponent.translatable(key, args);
  }

  static MutableComponent m_237119_() {
    return MutableComponent.literal("");
  }
}
