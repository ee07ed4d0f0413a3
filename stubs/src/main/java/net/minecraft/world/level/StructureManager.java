// Stand-in for Minecraft's net.minecraft.world.level.StructureManager: only what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

// Holds the structure starts known to a level; world generation does not run here, so none are added by it.
public class StructureManager {
  private final List<StructureStart> starts = new ArrayList<>();

  /**
   * Box overlap test; the host uses the chunk's stored references.
   */
  public List<StructureStart> m_220477_(ChunkPos chunkPos, Predicate<Structure> filter) {
    List<StructureStart> out = new ArrayList<>();
    for (StructureStart s : starts) {
      if (!s.m_73603_() || !filter.test(s.m_226861_())) continue;
      var box = s.m_73601_();
      int x0 = chunkPos.f_45578_ << 4, z0 = chunkPos.f_45579_ << 4;
      if (box.m_162399_() >= x0 && box.m_162395_() <= x0 + 15 && box.m_162401_() >= z0 && box.m_162398_() <= z0 + 15) out.add(s);
    }
    return out;
  }
}
