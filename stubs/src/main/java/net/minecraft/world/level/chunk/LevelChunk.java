// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: only what the mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
  final Level f_62776_;

  public LevelChunk(Level level, ChunkPos pos) {
    super(pos);
    this.f_62776_ = level;
  }
}
