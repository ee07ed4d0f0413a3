// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackSource: where a pack came from.
package net.minecraft.server.packs.repository;

import java.util.function.UnaryOperator;
import net.minecraft.network.chat.Component;

public interface PackSource {
  PackSource f_10528_ = m_247176_(c -> Component.m_237110_("pack.source.builtin", c), true);

  static PackSource m_247176_(UnaryOperator<Component> decorator, boolean addAutomatically) {
    // This stub ignores both arguments, unlike vanilla.
    return new PackSource() {
    };
  }
}
