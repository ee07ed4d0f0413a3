// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab: only what the mod uses.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class CreativeModeTab {
  private final Component displayName;
  private final Supplier<ItemStack> iconGenerator;

  /**
   * Keeps only the name and the icon; Minecraft's tab also holds its item list and display flags.
   */
  CreativeModeTab(Builder builder) {
    this.displayName = builder.displayName;
    this.iconGenerator = builder.iconGenerator;
  }

  // Forge's no-argument builder
  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private Component displayName;
    private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;

    public Builder m_257941_(Component displayName) {
      this.displayName = displayName;
      return this;
    }

    public Builder m_257737_(Supplier<ItemStack> iconGenerator) {
      this.iconGenerator = iconGenerator;
      return this;
    }

    public CreativeModeTab m_257652_() {
      return new CreativeModeTab(this);
    }
  }
}
