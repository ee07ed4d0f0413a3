// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext: per-mod loading context (configs, namespace).
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
  private static final ModLoadingContext INSTANCE = new ModLoadingContext();

  private final List<ModConfig> configs = new ArrayList<>();
  private String activeNamespace = "minecraft";

  public static ModLoadingContext get() {
    return INSTANCE;
  }

  public String getActiveNamespace() {
    return activeNamespace;
  }

  // Stand-in host hook: the mod id whose code is running (Forge sets it from the active container).
  public void setActiveNamespace(String namespace) {
    this.activeNamespace = namespace;
  }

  public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
    // Only collected here; Forge also loads the config file.
    configs.add(new ModConfig(type, spec, activeNamespace));
  }
}
