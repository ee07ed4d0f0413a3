/*
 * On the client, silences vanilla player or generic hurt and fall sounds while the local player
 * has either chronosapien power through PalladiumIntegration. Fall sounds are always dropped for
 * such a player. Hurt sounds are dropped only after setSuppressVanilla(true), and each dropped
 * sound clears that flag, making it a one-shot switch.
 */
package chrono.event;

import chrono.compat.PalladiumIntegration;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chrono", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ChronosapienClientSoundHandler {

    private static volatile boolean suppressVanilla = false;

    public static void setSuppressVanilla(boolean suppress) {
        suppressVanilla = suppress;
    }

    /**
     * Highest priority lets this listener clear the sound before lower-priority listeners handle
     * it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlaySound(PlaySoundEvent event) {
        if (event.getSound() == null) return;

        String soundId = event.getSound().m_7904_().toString();
        // Matching tests substrings of the full id, so any namespace containing these paths also
        // matches.
        boolean isVanillaChronosapienNoise = isVanillaHurtSound(soundId) || isVanillaFallSound(soundId);
        if (!isVanillaChronosapienNoise) return;

        if (!isLocalChronosapien()) {
            // The flag is cleared when the local player lacks the power, so a pending suppression
            // does not carry over to a later sound.
            suppressVanilla = false;
            return;
        }

        if (suppressVanilla || isVanillaFallSound(soundId)) {
            event.setSound(null);
            // Because the flag clears after one sound, a second hurt sound in a row plays unless
            // the flag is set again.
            suppressVanilla = false;
        }
    }

    private static boolean isVanillaHurtSound(String soundId) {
        return soundId.contains("entity.player.hurt") || soundId.contains("entity.generic.hurt");
    }

    private static boolean isVanillaFallSound(String soundId) {
        return soundId.contains("entity.player.big_fall")
                || soundId.contains("entity.player.small_fall")
                || soundId.contains("entity.generic.big_fall")
                || soundId.contains("entity.generic.small_fall");
    }

    private static boolean isLocalChronosapien() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return false;
        return PalladiumIntegration.hasPower(minecraft.f_91074_, "chrono_machina:chronosapien")
                || PalladiumIntegration.hasPower(minecraft.f_91074_, "chrono_machina:chronosapien_upgrade");
    }
}
