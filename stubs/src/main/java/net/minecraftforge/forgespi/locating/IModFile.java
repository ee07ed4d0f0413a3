// Stand-in for Forge's net.minecraftforge.forgespi.locating.IModFile: a located mod file.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
  Path getFilePath();
}
