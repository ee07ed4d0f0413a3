// Stand-in for Forge's net.minecraftforge.fml.ModList: the loaded mods, by mod id.
package net.minecraftforge.fml;

import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModList {
  private static final ModList INSTANCE = new ModList();

  public static ModList get() {
    return INSTANCE;
  }

  public boolean isLoaded(String modId) {
    return LoadingModList.get().getModFileById(modId) != null;
  }

  public IModFileInfo getModFileById(String modId) {
    return LoadingModList.get().getModFileById(modId);
  }
}
