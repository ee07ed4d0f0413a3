// Stand-in for Minecraft's net.minecraft.data.CachedOutput: where a data run writes its files
// (the host also passes a content hash, which needs Guava and is left out here).
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public interface CachedOutput {
  CachedOutput f_236016_ = (path, data) -> {
    Path parent = path.getParent();
    if (parent != null) Files.createDirectories(parent);
    Files.write(path, data);
  };

  void m_213871_(Path path, byte[] data) throws IOException;
}
