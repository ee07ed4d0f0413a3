// Stand-in for Forge's net.minecraftforge.event.level.ChunkEvent: an event about a chunk.
// The chunk is typed LevelChunk here (Forge uses ChunkAccess, which the stand-in Minecraft does not have).
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkEvent extends LevelEvent {
  private final LevelChunk chunk;

  public ChunkEvent(LevelChunk chunk, Level level) {
    super(level);
    this.chunk = chunk;
  }

  public LevelChunk getChunk() {
    return chunk;
  }

  public static class Load extends ChunkEvent {
    private final boolean newChunk;

    public Load(LevelChunk chunk, Level level, boolean newChunk) {
      super(chunk, level);
      this.newChunk = newChunk;
    }

    public boolean isNewChunk() {
      return newChunk;
    }
  }
}
