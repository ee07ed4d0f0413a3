// Stand-in for Forge's net.minecraftforge.fml.loading.FMLPaths: well-known game directories.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
  GAMEDIR("");

  private final String relative;

  FMLPaths(String relative) {
    this.relative = relative;
  }

  public Path get() {
    // Working directory, not launcher's game directory.
    return Paths.get(System.getProperty("user.dir")).toAbsolutePath().resolve(relative);
  }
}
