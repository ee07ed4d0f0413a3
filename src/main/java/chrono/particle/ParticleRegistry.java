/*
 * Declares five particle types in the "chrono" namespace through a single DeferredRegister, each
 * built as SimpleParticleType(false). The RegistryObject fields hold nothing until register has
 * attached PARTICLE_TYPES to an event bus and that bus has processed registration.
 */
package chrono.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ParticleRegistry {
    /**
     * Every type below must be added to this register before register is called.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "chrono");

    public static final RegistryObject<SimpleParticleType> RED_LIGHTNING = PARTICLE_TYPES.register("red_lightning", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> EMP_WAVE = PARTICLE_TYPES.register("emp_wave", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> KIRARA_HOSHI_STAR = PARTICLE_TYPES.register("kirara_hoshi_star", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> RED_ENCHANT_SPARK = PARTICLE_TYPES.register("red_enchant_spark", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> EXO_SKULL_CHARGE_SMOKE = PARTICLE_TYPES.register("exo_skull_charge_smoke", () -> new SimpleParticleType(false));

    /**
     * Only attaches the deferred register to the given bus; the actual entries are created later,
     * when the bus fires registration.
     */
    public static void register(net.minecraftforge.eventbus.api.IEventBus eventBus) {
        PARTICLE_TYPES.register(eventBus);
    }
}
