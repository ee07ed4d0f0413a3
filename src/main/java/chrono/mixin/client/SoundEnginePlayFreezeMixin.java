/*
 * Keeps sounds bound to frozen entities silent while client time is paused. Each sound engine tick
 * compares TimeFreezeHelper.isClientTimePaused with the value stored on the previous tick. Only on
 * the tick where it turns from false to true are the ticking entity-bound sounds of frozen
 * entities stopped. While the pause lasts, play is cancelled for any new entity-bound sound whose
 * entity should freeze. Sounds not bound to an entity pass through both paths untouched.
 */
package chrono.mixin.client;

import chrono.mixin.client.access.EntityBoundSoundInstanceAccessor;
import chrono.mixin.client.access.SoundEngineAccessor;
import chrono.time.TimeFreezeHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 客户端冻结期间音效引擎的静音。两条独立路径：
 * <ul>
 *   <li>{@link #chrono$suppressFrozenEntitySound} 在 {@code play(SoundInstance)} 入口拦下被冻结实体的音效；</li>
 *   <li>{@link #chrono$stopFrozenEntityLoopsOnPause} 在 SoundEngine tick 看见 paused 切到 true 的瞬间，主动 stop 被冻结实体的 entity-bound 音效。</li>
 * </ul>
 */
@Mixin(SoundEngine.class)
public abstract class SoundEnginePlayFreezeMixin {

    /**
     * This starts as false, so if time is already paused at the first engine tick, that tick
     * counts as the edge and the stop pass runs.
     */
    @Unique
    private boolean chrono$lastPausedState = false;

    /**
     * 在客户端时间进入暂停的那一刻，主动 stop 当前所有来自被冻结实体的 entity-bound 音效。
     * <p>入口检测 paused false→true 边沿（{@link #chrono$lastPausedState}）触发，遍历快照 List 以免 stop 时修改原列表。</p>
     */
    @Inject(method = "tick(Z)V", at = @At("HEAD"))
    private void chrono$stopFrozenEntityLoopsOnPause(boolean vanillaPaused, CallbackInfo ci) {
        boolean nowPaused = TimeFreezeHelper.isClientTimePaused();
        if (nowPaused && !chrono$lastPausedState) {
            SoundEngine self = (SoundEngine) (Object) this;
            SoundEngineAccessor accessor = (SoundEngineAccessor) self;
            List<TickableSoundInstance> snapshot = new ArrayList<>(accessor.chrono$getTickingSounds());
            for (TickableSoundInstance inst : snapshot) {
                if (inst instanceof EntityBoundSoundInstance bound) {
                    Entity entity = ((EntityBoundSoundInstanceAccessor) (Object) bound).chrono$getEntity();
                    // A bound sound with a null entity is skipped, as is any sound whose entity
                    // shouldFreezeEntity rejects.
                    if (entity != null && TimeFreezeHelper.shouldFreezeEntity(entity)) {
                        self.m_120274_(inst);
                    }
                }
            }
        }
        // This is written on every tick, paused or not. For example, the sequence false, true,
        // true, false, true runs the stop pass on the second and fifth ticks only.
        chrono$lastPausedState = nowPaused;
    }

    @Inject(
            method = "play(Lnet/minecraft/client/resources/sounds/SoundInstance;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void chrono$suppressFrozenEntitySound(SoundInstance instance, CallbackInfo ci) {
        // Outside a pause every sound plays normally, even one for an entity that
        // shouldFreezeEntity would match.
        if (!TimeFreezeHelper.isClientTimePaused()) {
            return;
        }
        if (instance instanceof EntityBoundSoundInstance bound) {
            var entity = ((EntityBoundSoundInstanceAccessor) (Object) bound).chrono$getEntity();
            // A bound sound without an entity is allowed to play.
            if (entity == null) {
                return;
            }
            if (TimeFreezeHelper.shouldFreezeEntity(entity)) {
                ci.cancel();
            }
        }
    }
}
