/*
 * Declares every entity type under the "chrono" namespace through one deferred register, and fills
 * in mob attributes when the mod event bus fires attribute creation. Each type is built lazily
 * inside its supplier, so the builders run only when the register is attached to the bus and the
 * game populates the registry. The six living types get an attribute entry from their own
 * createAttributes. The portal and the six marker types get none. The markers all come from one
 * shared helper, so they differ only in their registry id.
 */
package chrono.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.MOD)
public class EntityRegistry {
    /**
     * The other mod code is expected to attach this register to the mod bus; until then, no
     * RegistryObject below can be resolved with get().
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "chrono");

    /**
     * The two floats passed to the builder are width and height in blocks, so this type is 3.75
     * wide and 4.25 tall; 16 is passed to the next setting, as for most types here.
     */
    public static final RegistryObject<EntityType<TimeBeastEntity>> TIME_BEAST = ENTITIES.register("time_beast", () -> EntityType.Builder.m_20704_(TimeBeastEntity::new, MobCategory.MONSTER).m_20699_(3.75F, 4.25F).m_20702_(16).m_20712_(new ResourceLocation("chrono", "time_beast").toString()));
    public static final RegistryObject<EntityType<MaltruantEntity>> MALTRUANT = ENTITIES.register("maltruant", () -> EntityType.Builder.m_20704_(MaltruantEntity::new, MobCategory.MONSTER).m_20699_(3.0F, 4.0F).m_20702_(16).m_20712_(new ResourceLocation("chrono", "maltruant").toString()));
    public static final RegistryObject<EntityType<TimePortalEntity>> TIME_PORTAL = ENTITIES.register("time_portal", () -> EntityType.Builder.m_20704_(TimePortalEntity::new, MobCategory.MISC).m_20699_(1.0F, 2.0F).m_20702_(16).m_20712_(new ResourceLocation("chrono", "time_portal").toString()));
    public static final RegistryObject<EntityType<ExoSkullEntity>> EXO_SKULL = ENTITIES.register("exo_skull", () -> EntityType.Builder.m_20704_(ExoSkullEntity::new, MobCategory.MONSTER).m_20699_(4.0F, 6.0F).m_20702_(16).m_20712_(new ResourceLocation("chrono", "exo_skull").toString()));
    public static final RegistryObject<EntityType<SubdoraEntity>> SUBDORA = ENTITIES.register("subdora", () -> EntityType.Builder.m_20704_(SubdoraEntity::new, MobCategory.MONSTER).m_20699_(1.0F, 2.75F).m_20702_(16).m_20712_(new ResourceLocation("chrono", "subdora").toString()));

    /**
     * Unlike its neighbours, this type passes no 16 or 12 setting and hands the bare path, not a
     * namespaced id string, to the final build call.
     */
    public static final RegistryObject<EntityType<KiraraHoshiEntity>> KIRARA_HOSHI = ENTITIES.register("kirara_hoshi",
            () -> EntityType.Builder.m_20704_(KiraraHoshiEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 2.0F)
                    .m_20712_("kirara_hoshi"));

    /**
     * The explicit type argument on the builder pins the generic to ShipEntity. The setting that
     * is 16 elsewhere is 12 here.
     */
    public static final RegistryObject<EntityType<ShipEntity>> SHIP = ENTITIES.register("ship",
            () -> EntityType.Builder.<ShipEntity>m_20704_(ShipEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.7F, 1.25F)
                    .m_20702_(12)
                    .m_20712_(new ResourceLocation("chrono", "ship").toString()));

    /**
     * Gives each marker a 0.01 by 0.01 size and passes Integer.MAX_VALUE to one builder setting.
     * It also applies the extra no-argument flag that no other type here uses. The id is used both
     * as the registry path and as the build id, so it must match the string given to register.
     */
    private static EntityType<ChronoBlockMarkerEntity> buildMarkerType(String id) {
        return EntityType.Builder.<ChronoBlockMarkerEntity>m_20704_(ChronoBlockMarkerEntity::new, MobCategory.MISC)
                .m_20699_(0.01F, 0.01F)
                .m_20702_(16)
                .m_20717_(Integer.MAX_VALUE)
                .m_20698_()
                .m_20712_(new ResourceLocation("chrono", id).toString());
    }

    /**
     * Each marker registers the same path twice, once as the registry key and once inside
     * buildMarkerType. Changing one without the other gives a type whose build id differs from its
     * key.
     */
    public static final RegistryObject<EntityType<ChronoBlockMarkerEntity>> TIME_BOMB_MARKER = ENTITIES.register("time_bomb_marker", () -> buildMarkerType("time_bomb_marker"));
    public static final RegistryObject<EntityType<ChronoBlockMarkerEntity>> MALTRUANT_KEY_MARKER = ENTITIES.register("maltruant_key_marker", () -> buildMarkerType("maltruant_key_marker"));
    public static final RegistryObject<EntityType<ChronoBlockMarkerEntity>> MALTRUANT_GEAR_MARKER = ENTITIES.register("maltruant_gear_marker", () -> buildMarkerType("maltruant_gear_marker"));
    public static final RegistryObject<EntityType<ChronoBlockMarkerEntity>> MALTRUANT_HEX_MARKER = ENTITIES.register("maltruant_hex_marker", () -> buildMarkerType("maltruant_hex_marker"));
    public static final RegistryObject<EntityType<ChronoBlockMarkerEntity>> MALTRUANT_PART1_MARKER = ENTITIES.register("maltruant_part1_marker", () -> buildMarkerType("maltruant_part1_marker"));
    public static final RegistryObject<EntityType<ChronoBlockMarkerEntity>> MALTRUANT_PART2_MARKER = ENTITIES.register("maltruant_part2_marker", () -> buildMarkerType("maltruant_part2_marker"));

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(TIME_BEAST.get(), TimeBeastEntity.createAttributes().m_22265_());
        event.put(MALTRUANT.get(), MaltruantEntity.createAttributes().m_22265_());
        event.put(EXO_SKULL.get(), ExoSkullEntity.createAttributes().m_22265_());
        event.put(SUBDORA.get(), SubdoraEntity.createAttributes().m_22265_());
        event.put(KIRARA_HOSHI.get(), KiraraHoshiEntity.createAttributes().m_22265_());
        event.put(SHIP.get(), ShipEntity.createAttributes().m_22265_());
    }
}
