// Stand-in for Minecraft's net.minecraft.server.packs.repository.Pack: a pack offered to the
// repository, with its metadata and a way to open its files.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.flag.FeatureFlagSet;

public class Pack {
  @FunctionalInterface
  public interface ResourcesSupplier {
    PackResources m_247679_(String id);
  }

  public record Info(Component description, int format, FeatureFlagSet requestedFeatures) {
  }

  public enum Position {
    TOP,
    BOTTOM
  }

  private final String id;
  private final Component title;
  private final Info info;
  private final boolean required;
  private final Position defaultPosition;
  private final boolean fixedPosition;
  private final PackSource packSource;

  private Pack(String id, boolean required, Component title, Info info,
      Position defaultPosition, boolean fixedPosition, PackSource packSource) {
    this.id = id;
    this.required = required;
    this.title = title;
    this.info = info;
    this.defaultPosition = defaultPosition;
    this.fixedPosition = fixedPosition;
    this.packSource = packSource;
  }

  /**
   * The resources supplier and pack type are dropped in this stub, so a Pack here cannot open its
   * files, while the game's Pack keeps the supplier for opening them.
   */
  public static Pack m_245512_(String id, Component title, boolean required, ResourcesSupplier resources, Info info,
      PackType type, Position position, boolean fixedPosition, PackSource source) {
    return new Pack(id, required, title, info, position, fixedPosition, source);
  }

  public String m_10446_() {
    return id;
  }
}
