// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart: only what the mod uses.
package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;
import net.minecraft.world.level.ChunkPos;

// The host keeps a PiecesContainer; here the start carries its bounding box directly (null = no pieces).
public class StructureStart {
  private final Structure structure;
  private final ChunkPos chunkPos;
  @Nullable private final BoundingBox box;

  public StructureStart(Structure structure, ChunkPos chunkPos, @Nullable BoundingBox box) {
    this.structure = structure;
    this.chunkPos = chunkPos;
    this.box = box;
  }

  public boolean m_73603_() { return box != null; }

  public BoundingBox m_73601_() {
    if (box == null) throw new IllegalStateException("Unable to calculate boundingbox without pieces");
    return box;
  }

  public ChunkPos m_163625_() { return chunkPos; }

  public Structure m_226861_() { return structure; }
}
