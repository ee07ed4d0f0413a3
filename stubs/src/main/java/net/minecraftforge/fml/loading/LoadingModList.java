// Stand-in for Forge's net.minecraftforge.fml.loading.LoadingModList: mods found by the loader, by mod id.
package net.minecraftforge.fml.loading;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public class LoadingModList {
  private static final LoadingModList INSTANCE = new LoadingModList();

  private final Map<String, ModFileInfo> byModId = new LinkedHashMap<>();

  public static LoadingModList get() {
    return INSTANCE;
  }

  // Stand-in host hook: records a mod the loader "found".
  public void addModFile(String modId, IModFile file) {
    byModId.put(modId, new ModFileInfo(file));
  }

  public ModFileInfo getModFileById(String modId) {
    return byModId.get(modId);
  }
}
