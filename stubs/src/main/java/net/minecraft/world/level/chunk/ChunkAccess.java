// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess: only what the mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
  protected final ChunkPos f_187604_;

  protected ChunkAccess(ChunkPos pos) {
    this.f_187604_ = pos;
  }

  public ChunkPos m_7697_() { return f_187604_; }
}
