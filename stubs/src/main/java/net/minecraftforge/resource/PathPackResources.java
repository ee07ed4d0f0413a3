// Stand-in for Forge's net.minecraftforge.resource.PathPackResources: a resource pack read from a directory.
package net.minecraftforge.resource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources implements net.minecraft.server.packs.PackResources {
  private final Path source;

  public PathPackResources(String packId, boolean isBuiltin, Path source) {
    // packId and isBuiltin are ignored, while Forge's class keeps the pack id.
    this.source = source;
  }

  private Path typeRoot(PackType type) {
    return source.resolve(type == PackType.CLIENT_RESOURCES ? "assets" : "data");
  }

  // PackResources.getResource(PackType, ResourceLocation): null when the pack has no such file.
  public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
    Path file = typeRoot(type).resolve(location.m_135827_()).resolve(location.m_135815_());
    if (!Files.isRegularFile(file)) {
      return null;
    }
    return () -> Files.newInputStream(file);
  }

  // PackResources.getNamespaces(PackType): the namespace folders present in the pack.
  public Set<String> m_5698_(PackType type) {
    Set<String> names = new TreeSet<>();
    Path root = typeRoot(type);
    if (Files.isDirectory(root)) {
      try (Stream<Path> dirs = Files.list(root)) {
        dirs.filter(Files::isDirectory).forEach(d -> names.add(d.getFileName().toString()));
      } catch (IOException ignored) {
        // an unreadable pack lists no namespaces
      }
    }
    return names;
  }

  @Override
  public void close() {
  }
}
