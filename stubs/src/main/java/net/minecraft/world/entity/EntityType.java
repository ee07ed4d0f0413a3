// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: only what the mod uses.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.animal.horse.ZombieHorse;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
  // Stands in for the entity type registry: built types by their id.
  private static final Map<ResourceLocation, EntityType<?>> BY_KEY = new ConcurrentHashMap<>();

  /**
   * Unlike the game, only the item and experience orb types here set their own tracking range and
   * update interval, and none is fire-immune, so a zombie keeps the builder's range of 5 where the
   * game gives 8.
   */
  public static final EntityType<FallingBlockEntity> f_20450_ = register("falling_block", Builder.<FallingBlockEntity>m_20704_(FallingBlockEntity::new, MobCategory.MISC).m_20699_(0.98F, 0.98F));
  public static final EntityType<Hoglin> f_20456_ = register("hoglin", Builder.<Hoglin>m_20704_(Hoglin::new, MobCategory.MONSTER).m_20699_(1.3964844F, 1.4F));
  public static final EntityType<Horse> f_20457_ = register("horse", Builder.<Horse>m_20704_(Horse::new, MobCategory.CREATURE).m_20699_(1.3964844F, 1.6F));
  public static final EntityType<Husk> f_20458_ = register("husk", Builder.<Husk>m_20704_(Husk::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
  public static final EntityType<Stray> f_20481_ = register("stray", Builder.<Stray>m_20704_(Stray::new, MobCategory.MONSTER).m_20699_(0.6F, 1.99F));
  public static final EntityType<Villager> f_20492_ = register("villager", Builder.<Villager>m_20704_(Villager::new, MobCategory.MISC).m_20699_(0.6F, 1.95F));
  public static final EntityType<WanderingTrader> f_20494_ = register("wandering_trader", Builder.<WanderingTrader>m_20704_(WanderingTrader::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F));
  public static final EntityType<Zoglin> f_20500_ = register("zoglin", Builder.<Zoglin>m_20704_(Zoglin::new, MobCategory.MONSTER).m_20699_(1.3964844F, 1.4F));
  public static final EntityType<Zombie> f_20501_ = register("zombie", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
  public static final EntityType<ZombieHorse> f_20502_ = register("zombie_horse", Builder.<ZombieHorse>m_20704_(ZombieHorse::new, MobCategory.CREATURE).m_20699_(1.3964844F, 1.6F));
  public static final EntityType<Piglin> f_20511_ = register("piglin", Builder.<Piglin>m_20704_(Piglin::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
  public static final EntityType<SkeletonHorse> f_20525_ = register("skeleton_horse", Builder.<SkeletonHorse>m_20704_(SkeletonHorse::new, MobCategory.CREATURE).m_20699_(1.3964844F, 1.6F));
  public static final EntityType<ZombieVillager> f_20530_ = register("zombie_villager", Builder.<ZombieVillager>m_20704_(ZombieVillager::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
  public static final EntityType<ZombifiedPiglin> f_20531_ = register("zombified_piglin", Builder.<ZombifiedPiglin>m_20704_(ZombifiedPiglin::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
  public static final EntityType<Drowned> f_20562_ = register("drowned", Builder.<Drowned>m_20704_(Drowned::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
  public static final EntityType<ItemEntity> f_20461_ = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(6).m_20717_(20));
  public static final EntityType<ExperienceOrb> f_20570_ = register("experience_orb", Builder.<ExperienceOrb>m_20704_(ExperienceOrb::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20702_(6).m_20717_(20));
  /**
   * The game also marks the player type as not saved and not summonable, with tracking range 32
   * and update interval 2; here it keeps the builder defaults and stays saved.
   */
  public static final EntityType<Player> f_20532_ = register("player", Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F));

  private final EntityFactory<T> factory;
  private final MobCategory category;
  private final EntityDimensions dimensions;
  private final boolean serialize;
  private final int clientTrackingRange;
  private final int updateInterval;
  @Nullable private ResourceLocation key;
  @Nullable private Component description;

  public EntityType(EntityFactory<T> factory, MobCategory category, boolean serialize, EntityDimensions dimensions, int trackingRange, int updateInterval) {
    this.factory = factory;
    this.category = category;
    this.serialize = serialize;
    this.dimensions = dimensions;
    this.clientTrackingRange = trackingRange;
    this.updateInterval = updateInterval;
  }

  // As in the game, each vanilla type is put in the entity type registry under its id.
  private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
    EntityType<T> type = builder.m_20712_(name);
    net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(name), type);
    return type;
  }

  // As in the game, the id is the one the type is registered under; the builder's id only stands in until then.
  @Nullable
  public static ResourceLocation m_20613_(EntityType<?> type) {
    ResourceLocation registered = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(type);
    return registered != null ? registered : type.key;
  }

  public static Optional<EntityType<?>> m_20632_(String id) {
    ResourceLocation key = ResourceLocation.m_135820_(id);
    if (key == null) return Optional.empty();
    EntityType<?> registered = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getValue(key);
    return Optional.ofNullable(registered != null ? registered : BY_KEY.get(key));
  }

  /**
   * Unlike the game, which gives null when the type's feature flags are not enabled in the level,
   * this always calls the factory.
   */
  @Nullable
  public T m_20615_(Level level) { return factory.m_20721_(this, level); }

  @Nullable
  public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> onLoad) {
    // Unlike the game, riders listed under Passengers are not loaded onto the entity; only the top
    // entity is read.
    Optional<EntityType<?>> type = m_20632_(tag.m_128461_("id"));
    if (type.isEmpty()) return null;
    Entity entity = type.get().m_20615_(level);
    if (entity == null) return null;
    entity.m_20258_(tag);
    return onLoad.apply(entity);
  }

  public EntityDimensions m_20680_() { return dimensions; }

  private String descriptionId() {
    ResourceLocation key = m_20613_(this);
    // An unregistered type gives entity.unregistered here, where the game gives
    // entity.unregistered_sadface.
    return key == null ? "entity.unregistered" : "entity." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
  }

  public Component m_20676_() {
    if (description == null) description = Component.m_237115_(descriptionId());
    return description;
  }

  // Tag contents come from data packs, which this stand-in does not load.
  public boolean m_204039_(TagKey<EntityType<?>> tag) { return false; }

  @Override
  public String toString() { return descriptionId(); }

  public interface EntityFactory<T extends Entity> {
    @Nullable T m_20721_(EntityType<T> type, Level level);
  }

  public static class Builder<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private boolean serialize = true;
    private int clientTrackingRange = 5;
    private int updateInterval = 3;
    private EntityDimensions dimensions = new EntityDimensions(0.6F, 1.8F, false);

    private Builder(EntityFactory<T> factory, MobCategory category) {
      this.factory = factory;
      this.category = category;
    }

    public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
      return new Builder<>(factory, category);
    }

    public Builder<T> m_20699_(float width, float height) {
      this.dimensions = new EntityDimensions(width, height, false);
      return this;
    }

    public Builder<T> m_20698_() {
      this.serialize = false;
      return this;
    }

    public Builder<T> m_20702_(int range) {
      this.clientTrackingRange = range;
      return this;
    }

    public Builder<T> m_20717_(int interval) {
      this.updateInterval = interval;
      return this;
    }

    public EntityType<T> m_20712_(String id) {
      EntityType<T> type = new EntityType<>(factory, category, serialize, dimensions, clientTrackingRange, updateInterval);
      ResourceLocation key = ResourceLocation.m_135820_(id);
      if (key != null) {
        type.key = key;
        BY_KEY.putIfAbsent(key, type);
      }
      return type;
    }
  }
}
