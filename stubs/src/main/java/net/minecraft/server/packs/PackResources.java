// Stand-in for Minecraft's net.minecraft.server.packs.PackResources: one resource pack's files.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
  IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location);

  Set<String> m_5698_(PackType type);

  @Override
  void close();
}
