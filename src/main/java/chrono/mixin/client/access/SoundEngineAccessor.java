package chrono.mixin.client.access;

import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * {@link SoundEngine} 私有字段 {@code tickingSounds} 与 {@code instanceToChannel} 的访问器。
 * <p>{@code tickingSounds} 用于 {@link chrono.mixin.client.SoundEnginePlayFreezeMixin} 在进入暂停时 stop 被冻结实体的 entity-bound 音效。</p>
 */
@Mixin(SoundEngine.class)
public interface SoundEngineAccessor {

    /**
     * This is the engine's live list; iterate over a copy if sounds may be stopped during the
     * loop.
     */
    @Accessor("tickingSounds")
    List<TickableSoundInstance> chrono$getTickingSounds();

    /**
     * The map of each sound instance to its audio channel handle; the freeze mixin does not use
     * it.
     */
    @Accessor("instanceToChannel")
    Map<SoundInstance, ChannelAccess.ChannelHandle> chrono$getInstanceToChannel();
}
