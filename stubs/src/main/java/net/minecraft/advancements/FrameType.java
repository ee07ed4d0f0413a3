// Stand-in for Minecraft's net.minecraft.advancements.FrameType: the advancement frame shape.
package net.minecraft.advancements;

public enum FrameType {
  TASK("task"),
  CHALLENGE("challenge"),
  GOAL("goal");

  private final String name;

  FrameType(String name) {
    this.name = name;
  }

  public String m_15548_() {
    return name;
  }
}
