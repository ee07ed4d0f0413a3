// Stand-in for Minecraft's net.minecraft.world.scores.Scoreboard: only what the mod uses.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
  private final Map<String, Objective> objectivesByName = new HashMap<>();
  private final Map<String, Map<Objective, Score>> playerScores = new HashMap<>();

  @Nullable
  public Objective m_83477_(@Nullable String name) { return objectivesByName.get(name); }

  public Objective m_83436_(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
    if (objectivesByName.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
    // Nothing indexes the criteria or announces the new objective here, unlike Minecraft.
    Objective objective = new Objective(this, name, criteria, displayName, renderType);
    objectivesByName.put(name, objective);
    return objective;
  }

  public Score m_83471_(String owner, Objective objective) {
    return playerScores.computeIfAbsent(owner, k -> new HashMap<>()).computeIfAbsent(objective, o -> new Score(this, o, owner));
  }
}
