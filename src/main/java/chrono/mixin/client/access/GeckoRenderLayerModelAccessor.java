package chrono.mixin.client.access;

import net.minecraft.world.entity.Entity;
import net.threetag.palladium.compat.geckolib.renderlayer.GeckoRenderLayerModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * {@link GeckoRenderLayerModel} 的内部访问器，暴露 {@code currentEntity} 字段。
 * <p>
 * 目标类来自可选依赖，因此使用 {@link Pseudo @Pseudo} 标注。
 */
@Pseudo
@Mixin(value = GeckoRenderLayerModel.class, remap = false)
public interface GeckoRenderLayerModelAccessor {

    /**
     * remap is false, so the field name must match the optional dependency's runtime name exactly.
     */
    @Accessor("currentEntity")
    Entity chrono$getCurrentEntity();
}
