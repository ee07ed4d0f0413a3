// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: only what the mod uses.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
  private record Entry(int priority, Goal goal) {}

  private final List<Entry> availableGoals = new ArrayList<>();

  public void m_25352_(int priority, Goal goal) {
    availableGoals.add(new Entry(priority, goal));
  }
}
