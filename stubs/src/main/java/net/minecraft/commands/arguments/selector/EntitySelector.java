// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector: a parsed
// "@s/@e/@a/@p/@r", player name or UUID, with optional [tag=,type=,limit=] filters.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
  public enum Kind { SELF, ALL_ENTITIES, ALL_PLAYERS, NEAREST_PLAYER, RANDOM_PLAYER, NAME, UUID }

  private static final Random RANDOM = new Random();

  private final Kind kind;
  private final String playerName;
  private final UUID entityUUID;
  private final Predicate<Entity> filter;
  private final int maxResults;

  public EntitySelector(Kind kind, String playerName, UUID entityUUID, Predicate<Entity> filter, int maxResults) {
    this.kind = kind;
    this.playerName = playerName;
    this.entityUUID = entityUUID;
    this.filter = filter;
    this.maxResults = maxResults;
  }

  /**
   * No permission check here; Minecraft throws when a source below permission level 2 uses an @
   * selector.
   */
  public List<? extends Entity> m_121160_(CommandSourceStack source) throws CommandSyntaxException {
    List<Entity> found = new ArrayList<>();
    MinecraftServer server = source.m_81377_();
    switch (kind) {
      case SELF -> {
        if (source.m_81373_() != null) found.add(source.m_81373_());
      }
      case NAME -> {
        if (server != null) {
          for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_7755_().getString().equalsIgnoreCase(playerName)) found.add(p);
          }
        }
      }
      case UUID -> {
        if (server != null) {
          for (ServerLevel level : server.m_129785_()) {
            Entity e = level.m_8791_(entityUUID);
            if (e != null) {
              found.add(e);
              break;
            }
          }
        }
      }
      case ALL_ENTITIES -> {
        if (server != null) {
          for (ServerLevel level : server.m_129785_()) {
            for (Entity e : level.m_8583_()) {
              if (e.m_6084_()) found.add(e);
            }
          }
        }
      }
      case ALL_PLAYERS, NEAREST_PLAYER, RANDOM_PLAYER -> {
        if (server != null) found.addAll(server.m_6846_().m_11314_());
      }
    }
    found.removeIf(filter.negate());
    if (kind == Kind.NEAREST_PLAYER) {
      Vec3 pos = source.m_81371_();
      found.removeIf(e -> source.m_81372_() != null && e.m_9236_() != source.m_81372_());
      found.sort((a, b) -> Double.compare(a.m_20238_(pos), b.m_20238_(pos)));
    } else if (kind == Kind.RANDOM_PLAYER) {
      Collections.shuffle(found, RANDOM);
    }
    return found.size() > maxResults ? new ArrayList<>(found.subList(0, maxResults)) : found;
  }
}
