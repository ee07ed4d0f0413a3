/*
 * Applies the frozen RenderType swap to GeckoLib's replaced-entity renderer, where the entity
 * being drawn and the GeoAnimatable that supplies its texture sit in two separate private fields,
 * currentEntity and animatable. Both fields are found by reflection once at class load. The freeze
 * check uses the entity, while getTextureLocation is called with the animatable. Every missing
 * field, filtered entity, null animatable, null texture or exception returns the original type
 * unchanged.
 */
package chrono.mixin.common.compat.geckolib;

import chrono.entity.render.FrozenRenderTypes;
import chrono.time.ChronoTickrate;
import chrono.time.TimeClockIntegration;

import java.lang.reflect.Field;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoReplacedEntityRenderer;

/**
 * Same frozen {@link RenderType} swap for {@link GeoReplacedEntityRenderer}.
 */
@Pseudo
@Mixin(value = GeoReplacedEntityRenderer.class, remap = false)
public abstract class GeoReplacedRendererFrozenRenderTypeMixin extends EntityRenderer<Entity> {

    /**
     * Reflective handle on currentEntity, the entity being drawn; null when the lookup fails.
     */
    @Unique
    private static final Field CHRONO_CURRENT_ENTITY_FIELD;

    /**
     * Reflective handle on animatable, the GeckoLib object used to look up the texture; null when
     * the lookup fails.
     */
    @Unique
    private static final Field CHRONO_ANIMATABLE_FIELD;

    static {
        Field currentEntity = null;
        Field animatable = null;
        // Each lookup has its own try, so one missing field does not stop the other from
        // resolving, though the swap still needs both.
        try {
            currentEntity = GeoReplacedEntityRenderer.class.getDeclaredField("currentEntity");
            currentEntity.setAccessible(true);
        } catch (Throwable ignored) {
        }
        try {
            animatable = GeoReplacedEntityRenderer.class.getDeclaredField("animatable");
            animatable.setAccessible(true);
        } catch (Throwable ignored) {
        }
        CHRONO_CURRENT_ENTITY_FIELD = currentEntity;
        CHRONO_ANIMATABLE_FIELD = animatable;
    }

    /**
     * Only meets Java's need to chain to an EntityRenderer constructor; it passes null.
     */
    protected GeoReplacedRendererFrozenRenderTypeMixin() {
        super(null);
    }

    @Shadow(remap = false)
    public abstract ResourceLocation getTextureLocation(GeoAnimatable animatable);

    /**
     * Rewrites the fourth defaultRender argument, the RenderType, under either render method name;
     * require and expect of 0 allow zero matches without an error.
     */
    @ModifyArg(
        method = {
            "render(Lnet/minecraft/world/entity/Entity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            "m_7392_(Lnet/minecraft/world/entity/Entity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"
        },
        at = @At(
            value = "INVOKE",
            target = "Lsoftware/bernie/geckolib/renderer/GeoReplacedEntityRenderer;defaultRender(Lcom/mojang/blaze3d/vertex/PoseStack;Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/client/renderer/RenderType;Lcom/mojang/blaze3d/vertex/VertexConsumer;FFI)V",
            remap = false
        ),
        index = 3,
        remap = false,
        require = 0,
        expect = 0
    )
    private RenderType chrono$swapRenderTypeForFrozen(RenderType original) {
        // Both handles are checked here, which is why the two helpers below call get without a
        // null check of their own.
        if (!ChronoTickrate.hasAnyFreezeTargetClient() || CHRONO_CURRENT_ENTITY_FIELD == null
                || CHRONO_ANIMATABLE_FIELD == null) {
            return original;
        }
        // The individual-freeze decision is made on the entity, not on the animatable.
        Entity entity = chrono$currentEntity();
        if (entity == null || entity.m_20145_() || !entity.m_6084_()) {
            return original;
        }
        if (!TimeClockIntegration.isEntityIndividuallyFrozen(entity)) {
            return original;
        }
        try {
            // A null animatable leaves no texture source, so the original type is kept.
            GeoAnimatable animatable = chrono$animatable();
            if (animatable == null) {
                return original;
            }
            ResourceLocation texture = this.getTextureLocation(animatable);
            if (texture == null) {
                return original;
            }
            // Same translucency test as the standard renderer: a type whose text contains
            // "Translucent" matches after lowercasing, and the frozen type is then translucent.
            boolean translucent = original != null
                    && original.toString().toLowerCase().contains("translucent");
            return FrozenRenderTypes.frozenLivingEntity(texture, translucent);
        } catch (Throwable ignored) {
            return original;
        }
    }

    /**
     * Returns currentEntity only when it holds an Entity; any other value or a reflective failure
     * gives null. Callers must already have checked that the field handle is non-null.
     */
    @Unique
    private Entity chrono$currentEntity() {
        try {
            Object v = CHRONO_CURRENT_ENTITY_FIELD.get(this);
            if (!(v instanceof Entity e)) {
                return null;
            }
            return e;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Same pattern for the animatable field, returning null unless its value is a GeoAnimatable.
     */
    @Unique
    private GeoAnimatable chrono$animatable() {
        try {
            Object v = CHRONO_ANIMATABLE_FIELD.get(this);
            if (!(v instanceof GeoAnimatable g)) {
                return null;
            }
            return g;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
