/*
 * Runs only on the client and on the mod event bus, where it binds each of five particle types
 * from ParticleRegistry to its particle class's Provider. Registering through the sprite-set
 * overload means each Provider constructor is handed the sprite set the event supplies for that
 * particle type.
 */
package chrono.event;

import chrono.particle.EMPWaveParticle;
import chrono.particle.ExoSkullChargeSmokeParticle;
import chrono.particle.KiraraHoshiStarParticle;
import chrono.particle.ParticleRegistry;
import chrono.particle.RedEnchantSparkParticle;
import chrono.particle.RedLightningParticle;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ParticleEvent {
    @SubscribeEvent
    public static void registerParticleFactories(RegisterParticleProvidersEvent event) {
        // The registry objects are read with get() here, which relies on the types already being
        // registered when this event fires.
        event.registerSpriteSet(ParticleRegistry.RED_LIGHTNING.get(), RedLightningParticle.Provider::new);
        event.registerSpriteSet(ParticleRegistry.EMP_WAVE.get(), EMPWaveParticle.Provider::new);
        event.registerSpriteSet(ParticleRegistry.KIRARA_HOSHI_STAR.get(), KiraraHoshiStarParticle.Provider::new);
        event.registerSpriteSet(ParticleRegistry.RED_ENCHANT_SPARK.get(), RedEnchantSparkParticle.Provider::new);
        event.registerSpriteSet(ParticleRegistry.EXO_SKULL_CHARGE_SMOKE.get(), ExoSkullChargeSmokeParticle.Provider::new);
    }
}
