package chrono.event;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono")
public class EMPEventHandler {

	 /**
     * Handles the logic for EMP (Electromagnetic Pulse) damage.
     * This method intercepts living entity damage to apply a persistent "Disable" effect.
     *
     * @param event The hurt event fired by Minecraft Forge.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        Level level = target.m_9236_();
        // Only the server side applies or tracks the EMP state.
        if (level.f_46443_) return;

        long currentTime = level.m_46467_();
        DamageSource source = event.getSource();

        // Identify the damage source as our custom EMP.
        ResourceLocation empLocation = new ResourceLocation("chrono", "emp");
        ResourceKey<DamageType> empKey = ResourceKey.m_135785_(Registries.f_268580_, empLocation);

        // Each EMP hit sets the expiry to 60 ticks after the current game time, replacing any
        // earlier expiry.
        if (source.m_276093_(empKey)) {
            // Apply the 3-second (60-tick) lock to refresh the active EMP state.
            target.getPersistentData().m_128356_("Chrono_EmpExpiry", currentTime + 60);
            target.getPersistentData().m_128379_("Chrono_IsEmpActive", true);
            return;
        }

        // Maintenance logic for previously affected entities.
        if (target.getPersistentData().m_128471_("Chrono_IsEmpActive")) {
            long expiryTime = target.getPersistentData().m_128454_("Chrono_EmpExpiry");
            // Once the game time is past the expiry, both keys are removed and that hit gets no
            // bonus.
            if (currentTime > expiryTime) {
                // Once expired, all EMP states are cleared from the mob's persistent data.
                target.getPersistentData().m_128473_("Chrono_IsEmpActive");
                target.getPersistentData().m_128473_("Chrono_EmpExpiry");
                return;
            }

			// Apply 3 dmg
			DamageSource extraEmpDamage = new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_)
				.m_246971_(empKey));
			target.m_6469_(extraEmpDamage, 3.0F);

            // Visual feedback for the disable state.
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(
                        ParticleTypes.f_175830_,
                        target.m_20185_(), target.m_20188_(), target.m_20189_(),
                        10, 0.3, 0.2, 0.3, 0.05
                );
            }
        }
    }
}
