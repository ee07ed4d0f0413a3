// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig: a registered mod config of one type.
package net.minecraftforge.fml.config;

/**
 * No getters, unlike Forge.
 */
public class ModConfig {
  public enum Type { COMMON, CLIENT, SERVER }

  private final Type type;
  private final IConfigSpec<?> spec;
  private final String modId;

  public ModConfig(Type type, IConfigSpec<?> spec, String modId) {
    this.type = type;
    this.spec = spec;
    this.modId = modId;
  }
}
