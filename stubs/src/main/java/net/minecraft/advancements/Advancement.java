// Stand-in for Minecraft's net.minecraft.advancements.Advancement and its Builder.
package net.minecraft.advancements;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Advancement {
  private final ResourceLocation id;
  private final Advancement parent;
  private final DisplayInfo display;
  private final Map<String, CriterionTriggerInstance> criteria;

  public Advancement(ResourceLocation id, Advancement parent, DisplayInfo display,
      Map<String, CriterionTriggerInstance> criteria) {
    this.id = id;
    this.parent = parent;
    this.display = display;
    this.criteria = Collections.unmodifiableMap(new LinkedHashMap<>(criteria));
  }

  public ResourceLocation m_138327_() {
    return id;
  }

  // For the stand-in host's data run: the advancement as plain JSON (parent, display, criteria, requirements).
  public JsonObject standinToJson() {
    // Only parent, display, criteria and requirements are written, while Minecraft's form also
    // includes rewards, which are not modelled here.
    JsonObject json = new JsonObject();
    if (parent != null) json.addProperty("parent", parent.id.toString());
    if (display != null) json.add("display", display.standinToJson());
    JsonObject crit = new JsonObject();
    JsonArray requirements = new JsonArray();
    for (Map.Entry<String, CriterionTriggerInstance> e : criteria.entrySet()) {
      JsonObject c = new JsonObject();
      c.addProperty("trigger", e.getValue().m_7294_().toString());
      if (e.getValue() instanceof AbstractCriterionTriggerInstance a) {
        JsonObject conditions = a.standinConditions();
        if (conditions.size() > 0) c.add("conditions", conditions);
      }
      crit.add(e.getKey(), c);
      JsonArray one = new JsonArray();
      one.add(e.getKey());
      // One group per criterion means every criterion must be met, as in Minecraft's default AND
      // strategy.
      requirements.add(one);
    }
    json.add("criteria", crit);
    json.add("requirements", requirements);
    return json;
  }

  @Override
  public String toString() {
    return "SimpleAdvancement{id=" + id + ", parent=" + (parent == null ? "null" : parent.id) + ", criteria=" + criteria.keySet() + "}";
  }

  public static class Builder {
    private Advancement parent;
    private DisplayInfo display;
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();

    public static Builder m_138353_() {
      return new Builder();
    }

    public Builder m_138398_(Advancement parent) {
      this.parent = parent;
      return this;
    }

    public Builder m_138358_(DisplayInfo display) {
      this.display = display;
      return this;
    }

    public Builder m_138371_(ItemLike icon, Component title, Component description, ResourceLocation background,
        FrameType frame, boolean showToast, boolean announceChat, boolean hidden) {
      return m_138358_(new DisplayInfo(new ItemStack(icon.m_5456_()), title, description, background, frame,
          showToast, announceChat, hidden));
    }

    public Builder m_138386_(String key, CriterionTriggerInstance criterion) {
      if (criteria.containsKey(key)) throw new IllegalArgumentException("Duplicate criterion " + key);
      criteria.put(key, criterion);
      return this;
    }

    public Advancement m_138403_(ResourceLocation id) {
      if (criteria.isEmpty()) throw new IllegalStateException("Tried to build incomplete advancement!");
      return new Advancement(id, parent, display, criteria);
    }

    public Advancement m_138389_(Consumer<Advancement> saver, String id) {
      Advancement advancement = m_138403_(new ResourceLocation(id));
      saver.accept(advancement);
      return advancement;
    }
  }
}
