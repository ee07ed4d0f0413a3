/*
 * Client-side control of a time beast's boss music. handleBgmLogic starts a new BossBgmSound only
 * when none is playing and none is still fading out. It fades the track when the entity goes
 * dormant, the player is more than 64 blocks away, or the boss-effects flag is off. Faded tracks
 * stay listed until the sound manager reports them inactive, and vanilla music is suppressed
 * meanwhile; cleanup stops everything at once and lifts the suppression.
 */
package chrono.event;

import chrono.entity.TimeBeastEntity;
import chrono.sound.BossBgmSound;
import chrono.sound.SoundsRegistry;
import chrono.sound.VanillaMusicSuppressor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

// 客户端事件处理
@OnlyIn(Dist.CLIENT)
public class TimeBeastClientHandler {
    /**
     * The track started last; set to null when it begins fading.
     */
    private static BossBgmSound currentBgm;
    // 维护一个淡出中的音乐列表,防止多个音乐同时播放
    private static final List<BossBgmSound> fadingOutBgms = new ArrayList<>();
    
    public static void handleBgmLogic(TimeBeastEntity entity) {
        Minecraft mc = Minecraft.m_91087_();
        Player clientPlayer = mc.f_91074_;
        if (clientPlayer == null) return;

        // 清理FadingOut列表中已停止的音乐
        fadingOutBgms.removeIf(bgm -> !mc.m_91106_().m_120403_(bgm));

        // Compared against squared distance, so 64 becomes 4096; a player 65 blocks away (4225) is
        // out of range.
        double deactivationRange = 64.0;

        // 检查玩家是否在范围内
        boolean isPlayerInRange = entity.m_20280_(clientPlayer) <= (deactivationRange * deactivationRange);

        // 同步数据
        boolean showEffects = entity.m_20088_().m_135370_(TimeBeastEntity.DATA_SHOW_BOSS_EFFECTS);
        boolean isDormant = entity.isDormant();

        // 检查当前音乐是否真的在播放
        boolean isCurrentPlaying = currentBgm != null && mc.m_91106_().m_120403_(currentBgm);
        // 检查是否还有音乐在淡出中
        boolean hasFadingMusic = !fadingOutBgms.isEmpty();

        // 音乐启动逻辑
        if (!isDormant && isPlayerInRange && showEffects) {
            // 只有当前没有播放音乐且没有淡出音乐时才播放
            if (!isCurrentPlaying && !hasFadingMusic) {
                playCustomBgm(entity);
            }
            VanillaMusicSuppressor.activate();
        }
        // 音乐停止逻辑
        else {
            // 只有当前正在播放时才执行停止逻辑
            if (isCurrentPlaying) {
                if (isDormant || !isPlayerInRange || !showEffects) {
                    stopCustomBgm();
                }
            }
        }
        
        // 如果有淡出的音乐，强制压制原版音乐，防止重叠
        if (!fadingOutBgms.isEmpty()) {
            VanillaMusicSuppressor.activate();
        }
    }

    // 播放自定义BGM
    private static void playCustomBgm(TimeBeastEntity entity) {
        Minecraft mc = Minecraft.m_91087_();
        
        // 如果当前有音乐在播放，先让它淡出
        if (currentBgm != null && mc.m_91106_().m_120403_(currentBgm)) {
            currentBgm.fadeOut(); // 确保它的fade out状态被设置
            fadingOutBgms.add(currentBgm);
        }
        
        // 立即停止原版音乐（不等待淡出）
        mc.m_91397_().m_120186_();

        // A new instance is created on each start, so faded tracks are never reused.
        currentBgm = new BossBgmSound((SoundEvent) SoundsRegistry.TIMEBEAST_BGM.get(), entity);
        mc.m_91106_().m_120367_(currentBgm);
    }

    // 停止自定义BGM
    private static void stopCustomBgm() {
        if (currentBgm != null) {
            currentBgm.fadeOut();
            fadingOutBgms.add(currentBgm); // 将正在淡出的音乐加入列表
            currentBgm = null; // 当前引用置空，允许新的音乐播放
        }
    }

    // 立即停止所有BGM并解除原版音乐压制
    public static void cleanup() {
        Minecraft mc = Minecraft.m_91087_();
        
        // 停止当前播放的音乐
        if (currentBgm != null) {
            // Stopped at once rather than faded, unlike in stopCustomBgm.
            mc.m_91106_().m_120399_(currentBgm);
            currentBgm = null;
        }

        // 停止所有正在淡出的音乐
        for (BossBgmSound bgm : fadingOutBgms) {
            mc.m_91106_().m_120399_(bgm);
        }
        fadingOutBgms.clear();
        
        VanillaMusicSuppressor.deactivate();
    }
}
