package chrono.mixin.common;

import chrono.time.ChronoTickrate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the whole server tick of a frozen or paused entity, with the freeze and whitelist rule of
 * PauseWhitelistEntityTickMixin. A subclass tick that calls the parent tick first (dropped items,
 * projectiles) would otherwise go on after the cancelled Entity tick.
 */
@Mixin(value = ServerLevel.class, priority = 1100)
public abstract class ServerLevelFreezeMixin {
    @Inject(method = "tickNonPassenger(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void chrono$gateServerNonPassengerTick(Entity entity, CallbackInfo ci) {
        // A player's own tick runs from its connection, not from here; its level tick only syncs
        // its menus, which a freeze leaves alone.
        if (entity == null || entity instanceof Player) return;
        boolean individuallyFrozen = ChronoTickrate.isFreezeTarget(entity);
        if (!individuallyFrozen && !ChronoTickrate.isPausedFor(entity)) return;
        if (!individuallyFrozen && ChronoTickrate.isWhitelistedServer(entity.m_20148_())) return;
        // Old position and rotation are held and velocity is zeroed, as the Entity tick hook does.
        entity.m_146867_();
        entity.m_20256_(Vec3.f_82478_);
        ci.cancel();
    }
}
