// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Map;
import java.util.List;

public class GoalSelector {
  private static final class Entry {
    final int priority;
    final Goal goal;
    boolean running;
    Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
  }

  private final List<Entry> availableGoals = new ArrayList<>();
  private final Map<Goal.Flag, Entry> lockedFlags = new EnumMap<>(Goal.Flag.class);

  public void m_25352_(int priority, Goal goal) {
    availableGoals.add(new Entry(priority, goal));
  }

  // tick: running goals that can no longer continue stop; then, by priority, goals that can use and whose
  // flags are free (or held by a lower-priority goal, which stops) start; then every running goal ticks.
  public void m_25373_() {
    for (Entry e : availableGoals) if (e.running && !e.goal.m_8045_()) stop(e);
    List<Entry> byPriority = new ArrayList<>(availableGoals);
    byPriority.sort(Comparator.comparingInt(e -> e.priority));
    for (Entry e : byPriority) {
      if (e.running || !flagsFree(e) || !e.goal.m_8036_()) continue;
      for (Goal.Flag flag : e.goal.m_7684_()) {
        Entry other = lockedFlags.get(flag);
        if (other != null) stop(other);
        lockedFlags.put(flag, e);
      }
      e.running = true;
      e.goal.m_8056_();
    }
    // Every running goal ticks on each call; Minecraft ticks goals that do not need every tick
    // less often.
    for (Entry e : availableGoals) if (e.running) e.goal.m_8037_();
  }

  private boolean flagsFree(Entry e) {
    for (Goal.Flag flag : e.goal.m_7684_()) {
      Entry other = lockedFlags.get(flag);
      if (other != null && other != e && !(other.priority > e.priority && other.goal.m_6767_())) return false;
    }
    return true;
  }

  private void stop(Entry e) {
    if (!e.running) return;
    e.running = false;
    e.goal.m_8041_();
    lockedFlags.values().removeIf(holder -> holder == e);
  }
}
