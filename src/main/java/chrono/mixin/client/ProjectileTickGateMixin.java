/*
 * Gates the client tick of arrows, tridents, throwables, hurting projectiles, firework rockets,
 * experience orbs and item entities through ChronoProjectileGate. At the head of tick, beginTick
 * decides whether the whole vanilla tick is skipped. When it is, pollLerpStep runs in its place
 * and the tick is cancelled. When tick reaches a return, endTick is called with the same entity.
 */
package chrono.mixin.client;

import chrono.time.ChronoProjectileGate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.entity.projectile.ThrownTrident;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 投射物 / 落地物品 / 经验球的客户端 tick 门控：{@link ChronoProjectileGate#beginTick} 命中时跳过完整 tick，
 * 改由 {@link ChronoProjectileGate#pollLerpStep} 处理；tick 结束时调用 {@link ChronoProjectileGate#endTick}。
 */
@Mixin({
        AbstractArrow.class,
        ThrownTrident.class,
        ThrowableProjectile.class,
        AbstractHurtingProjectile.class,
        FireworkRocketEntity.class,
        ExperienceOrb.class,
        ItemEntity.class,
})
public abstract class ProjectileTickGateMixin {
    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void chrono$gateProjectileTick(CallbackInfo ci) {
        // The cast goes through Object because the compiler does not know that the mixin is
        // applied to Entity subclasses.
        Entity self = (Entity) (Object) this;
        if (ChronoProjectileGate.beginTick(self)) {
            // pollLerpStep runs before cancel, so the skipped entity still gets its gate step on
            // this tick.
            ChronoProjectileGate.pollLerpStep(self);
            ci.cancel();
        }
    }

    @Inject(method = "tick()V", at = @At("RETURN"))
    private void chrono$wrapProjectileTick(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        ChronoProjectileGate.endTick(self);
    }
}
