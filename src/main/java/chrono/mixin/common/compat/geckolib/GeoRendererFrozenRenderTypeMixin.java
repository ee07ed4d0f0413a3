/*
 * During GeckoLib entity rendering, replaces the RenderType passed to defaultRender with a frozen
 * variant when the entity being drawn is individually frozen by the time clock. The entity is
 * found by reading the renderer's private animatable field through reflection, looked up once in
 * the static initializer. Each failure path (no client freeze targets, a missing field, an entity
 * filtered out by its state checks, no texture, or any exception) returns the original render
 * type, so drawing falls back to normal.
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
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Intercepts GeckoLib's {@code defaultRender} call inside {@code GeoEntityRenderer.render}
 * and replaces the resolved {@link RenderType} with a frozen variant for individually
 * frozen Chrono targets.
 */
@Pseudo
@Mixin(value = GeoEntityRenderer.class, remap = false)
public abstract class GeoRendererFrozenRenderTypeMixin extends EntityRenderer<Entity> {

    /**
     * Reflective handle on GeoEntityRenderer.animatable; it stays null when the lookup fails,
     * which turns the swap off entirely.
     */
    @Unique
    private static final Field CHRONO_ANIMATABLE_FIELD;

    static {
        Field f = null;
        // Any Throwable is swallowed so a renamed or inaccessible field leaves the handle null
        // instead of failing class initialization.
        try {
            f = GeoEntityRenderer.class.getDeclaredField("animatable");
            f.setAccessible(true);
        } catch (Throwable ignored) {
        }
        CHRONO_ANIMATABLE_FIELD = f;
    }

    /**
     * Only meets Java's need to chain to an EntityRenderer constructor; it passes null.
     */
    protected GeoRendererFrozenRenderTypeMixin() {
        super(null);
    }

    @Shadow(remap = false)
    public abstract ResourceLocation getTextureLocation(GeoAnimatable animatable);

    /**
     * index = 3 targets the fourth argument of defaultRender, the RenderType; both the readable
     * and the m_7392_ render names are listed, and require and expect of 0 let the injection match
     * nothing without an error.
     */
    @ModifyArg(
        method = {
            "render(Lnet/minecraft/world/entity/Entity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            "m_7392_(Lnet/minecraft/world/entity/Entity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"
        },
        at = @At(
            value = "INVOKE",
            target = "Lsoftware/bernie/geckolib/renderer/GeoEntityRenderer;defaultRender(Lcom/mojang/blaze3d/vertex/PoseStack;Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/client/renderer/RenderType;Lcom/mojang/blaze3d/vertex/VertexConsumer;FFI)V",
            remap = false
        ),
        index = 3,
        remap = false,
        require = 0,
        expect = 0
    )
    private RenderType chrono$swapRenderTypeForFrozen(RenderType original) {
        // Cheapest check first: with no client freeze targets, no reflection runs for the frame.
        if (!ChronoTickrate.hasAnyFreezeTargetClient() || CHRONO_ANIMATABLE_FIELD == null) {
            return original;
        }
        Entity entity = chrono$currentAnimatableEntity();
        // Entities for which m_20145_() is true or m_6084_() is false keep their normal render
        // type.
        if (entity == null || entity.m_20145_() || !entity.m_6084_()) {
            return original;
        }
        if (!TimeClockIntegration.isEntityIndividuallyFrozen(entity)) {
            return original;
        }
        try {
            // The cast throws if the entity is not a GeoAnimatable; the catch below then returns
            // the original type.
            ResourceLocation texture = this.getTextureLocation((GeoAnimatable) entity);
            if (texture == null) {
                return original;
            }
            // Translucency is inferred from the render type's text, so a type whose string
            // contains "translucent" in any case yields a translucent frozen type; a null original
            // counts as opaque.
            boolean translucent = original != null
                    && original.toString().toLowerCase().contains("translucent");
            return FrozenRenderTypes.frozenLivingEntity(texture, translucent);
        } catch (Throwable ignored) {
            return original;
        }
    }

    /**
     * Returns the animatable field's value only when it is an Entity; a non-entity value or a
     * reflective failure gives null.
     */
    @Unique
    private Entity chrono$currentAnimatableEntity() {
        if (CHRONO_ANIMATABLE_FIELD == null) {
            return null;
        }
        try {
            Object v = CHRONO_ANIMATABLE_FIELD.get(this);
            if (!(v instanceof Entity e)) {
                return null;
            }
            return e;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
