// Stand-in for Forge's net.minecraftforge.forgespi.language.IModFileInfo: metadata of a mod file.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
  IModFile getFile();
}
