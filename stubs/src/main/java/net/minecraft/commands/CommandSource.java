// Stand-in for Minecraft's net.minecraft.commands.CommandSource: who receives command feedback.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
  CommandSource f_80164_ = new CommandSource() {
    @Override
    public boolean m_6999_() {
      return false;
    }

    @Override
    public boolean m_7028_() {
      return false;
    }
  };

  /**
   * Abstract in Minecraft's interface; this default drops the message.
   */
  default void m_213846_(Component message) {
  }

  default boolean m_6999_() {
    return true;
  }

  default boolean m_7028_() {
    return true;
  }
}
