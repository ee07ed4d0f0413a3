// Stand-in for Minecraft's net.minecraft.world.scores.criteria.ObjectiveCriteria: only what the mod uses.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
  public static final ObjectiveCriteria f_83588_ = new ObjectiveCriteria("dummy");

  private final String name;

  public ObjectiveCriteria(String name) {
    this.name = name;
  }

  public enum RenderType {
    INTEGER,
    HEARTS
  }
}
