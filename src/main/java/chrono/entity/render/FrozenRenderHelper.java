/*
 * Decides per entity whether frozen rendering applies, and answers a few related render queries. A
 * living entity counts as frozen only when it is non-null, passes two state checks on itself, and
 * TimeClockIntegration reports it individually frozen. The tint and tint render-type queries
 * return exactly that answer.
 */
package chrono.entity.render;

import chrono.time.TimeClockIntegration;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class FrozenRenderHelper {
    /**
     * This is the overlay progress that ExoSkullRenderer substitutes for frozen entities.
     */
    public static final float FROZEN_WHITE_OVERLAY_PROGRESS = 0.35F;

    private FrozenRenderHelper() {
    }

    public static boolean shouldRenderFrozenOverlay(@Nullable Entity entity) {
        // A null or non-living entity fails the instanceof test and yields false.
        return entity instanceof LivingEntity livingEntity && shouldRenderFrozenOverlay(livingEntity);
    }

    public static boolean shouldRenderFrozenOverlay(@Nullable LivingEntity livingEntity) {
        return livingEntity != null
                && livingEntity.m_6084_()
                && !livingEntity.m_20145_()
                && isEntityIndividuallyFrozen(livingEntity);
    }

    private static boolean isEntityIndividuallyFrozen(Entity entity) {
        if (TimeClockIntegration.isEntityIndividuallyFrozen(entity)) {
            return true;
        }
        return false;
    }

    public static boolean shouldApplyFrozenMainTint(@Nullable LivingEntity livingEntity) {
        // These delegate directly, so the overlay, the main tint and its render type always agree;
        // making them differ means changing these method bodies.
        return shouldRenderFrozenOverlay(livingEntity);
    }

    public static boolean shouldUseFrozenMainTintRenderType(@Nullable LivingEntity livingEntity) {
        return shouldApplyFrozenMainTint(livingEntity);
    }

    public static boolean shouldKeepVanillaOutline(@Nullable LivingEntity livingEntity) {
        // A null entity yields false before the client instance is queried.
        return livingEntity != null && Minecraft.m_91087_().m_91314_(livingEntity);
    }

    public static boolean isDamageFlashActive(@Nullable LivingEntity livingEntity) {
        // Returns true when either counter field is above zero; a null entity yields false.
        return livingEntity != null && (livingEntity.f_20916_ > 0 || livingEntity.f_20919_ > 0);
    }
}
