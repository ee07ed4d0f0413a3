package chrono.mixin.common;

import chrono.time.TimeFreezeHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the whole server tick of an entity that TimeFreezeHelper.shouldFreezeEntity halts, the rule
 * that PauseWhitelistEntityTickMixin applies too. A subclass tick that calls the parent tick first
 * (dropped items, projectiles) would otherwise go on after the cancelled Entity tick.
 */
@Mixin(value = ServerLevel.class, priority = 1100)
public abstract class ServerLevelFreezeMixin {
    @Inject(method = "tickNonPassenger(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void chrono$gateServerNonPassengerTick(Entity entity, CallbackInfo ci) {
        // A player's own tick runs from its connection, not from here; its level tick only syncs
        // its menus, which a freeze leaves alone.
        if (entity instanceof Player || !TimeFreezeHelper.shouldFreezeEntity(entity)) return;
        // Old position and rotation are held and velocity is zeroed, as the Entity tick hook does.
        entity.m_146867_();
        entity.m_20256_(Vec3.f_82478_);
        ci.cancel();
    }
}
