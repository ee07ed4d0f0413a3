// Stand-in for Minecraft's net.minecraft.commands.synchronization.SuggestionProviders.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.suggestion.SuggestionProvider;
import net.minecraft.commands.CommandSourceStack;

public class SuggestionProviders {
  public static final SuggestionProvider<CommandSourceStack> f_121643_ = new SuggestionProvider<>() {
  };
}
