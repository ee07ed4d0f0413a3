/*
 * Holds one global shake as static remaining ticks, strength and an optional source: shakeAt sets
 * them, tick counts them down, and calculateOffset turns them into a random 2D offset.
 */
package chrono.event;

import java.util.Random;

import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * 📷 相机抖动控制器
 * 管理抖动状态，并提供计算后的偏移量。
 */
public class CameraShakeHandler {

    private static final Random RANDOM = new Random();
    private static int ticks = 0;
    private static float strength = 0.0f;
    private static Vec3 sourcePos = null; // 震动源位置

    /**
     * 触发震动
     * @param pos 震动源坐标 (null 则为全局震动)
     * @param duration 持续时间 (ticks)
     * @param power 强度
     */
    public static void shakeAt(Vec3 pos, int duration, float power) {
        // 取更长的持续时间和更强的强度，震动源总是更新
        ticks = Math.max(ticks, duration);
        strength = Math.max(strength, power);
        sourcePos = pos;
    }

    public static void shake(int duration, float power) {
        shakeAt(null, duration, power);
    }

    public static void tick() {
        if (ticks > 0) {
            ticks--;
            // Over 50 ticks the strength falls to about 0.36 of its starting value.
            strength *= 0.98f; // 自然衰减
        } else {
            // The reset happens on the first call after ticks reach zero.
            strength = 0;
            sourcePos = null;
        }
    }

    /**
     * 计算当前帧的偏移量
     * @param distanceFactor 玩家与震动源的距离衰减因子 (0.0 ~ 1.0)
     * @return Vec2 (x, y)
     */
    public static Vec2 calculateOffset(float distanceFactor) {
        if (ticks <= 0 || strength <= 0.001f) return Vec2.f_82462_;

        // 时间衰减曲线：开始最强，快结束时变弱
        float timeDecay = (float) Math.sqrt(ticks / 20.0f);

        float finalStrength = strength * timeDecay * distanceFactor;

        // 随机抖动
        float x = (RANDOM.nextFloat() * 2.0f - 1.0f) * finalStrength;
        float y = (RANDOM.nextFloat() * 2.0f - 1.0f) * finalStrength;

        return new Vec2(x, y);
    }

    public static Vec3 getSourcePos() {
        return sourcePos;
    }

    public static boolean isActive() {
        return ticks > 0 && strength > 0.001f;
    }
}
