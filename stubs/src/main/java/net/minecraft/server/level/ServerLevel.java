// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: only what the mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
  private final MinecraftServer server;
  private final DimensionDataStorage dataStorage = new DimensionDataStorage();
  private final StructureManager structureManager = new StructureManager();
  private final ServerChunkCache chunkSource = new ServerChunkCache(this);

  // The host's constructor also takes the executor, storage access, level data, chunk generator and more.
  public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
    super(dimension, false);
    this.server = server;
  }

  @Override
  public MinecraftServer m_7654_() { return server; }

  public DimensionDataStorage m_8895_() { return dataStorage; }

  @Override
  public net.minecraft.server.ServerScoreboard m_6188_() { return server.m_129896_(); }

  public StructureManager m_215010_() { return structureManager; }

  public ServerChunkCache m_7726_() { return chunkSource; }

  public void m_8615_(long time) { this.dayTime = time; }

  public List<ServerPlayer> m_6907_() {
    List<ServerPlayer> out = new ArrayList<>();
    for (Entity e : entities) {
      if (e instanceof ServerPlayer p) out.add(p);
    }
    return out;
  }

  @Nullable
  public Entity m_8791_(UUID uuid) {
    for (Entity e : entities) {
      if (e.m_20148_().equals(uuid)) return e;
    }
    return null;
  }

  public Iterable<Entity> m_8583_() { return new ArrayList<>(entities); }

  // Returns how many players would have been sent the particles (those within 32 blocks).
  public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
      double dx, double dy, double dz, double speed) {
    int sent = 0;
    // Measures from the player's exact position and counts exactly 32 blocks as in range. Vanilla
    // measures from the centre of the player's block and uses a strict limit. No packet is sent
    // here.
    for (ServerPlayer p : m_6907_()) {
      double ex = p.m_20182_().f_82479_ - x, ey = p.m_20182_().f_82480_ - y, ez = p.m_20182_().f_82481_ - z;
      if (ex * ex + ey * ey + ez * ez <= 1024.0D) sent++;
    }
    return sent;
  }

  public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean overrideLimiter,
      double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    if (player.m_9236_() != this) return false;
    // The same difference as above holds, both for the 32-block limit and for the 512-block limit
    // with overrideLimiter.
    double ex = player.m_20182_().f_82479_ - x, ey = player.m_20182_().f_82480_ - y, ez = player.m_20182_().f_82481_ - z;
    double d = ex * ex + ey * ey + ez * ez;
    return d <= 1024.0D || overrideLimiter && d <= 262144.0D;
  }
}
