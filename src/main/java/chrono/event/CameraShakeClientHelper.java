/*
 * Scales the current shake offset by the local player's distance from the shake source.
 */
package chrono.event;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * 客户端相机抖动辅助类，按玩家与震动源的距离计算偏移量
 */
public class CameraShakeClientHelper {

    public static Vec2 getClientShakeOffset() {
        if (!CameraShakeHandler.isActive()) return Vec2.f_82462_;

        float distanceFactor = 1.0f;
        Minecraft mc = Minecraft.m_91087_();
        Vec3 source = CameraShakeHandler.getSourcePos();

        if (source != null && mc.f_91074_ != null) {
            double dist = mc.f_91074_.m_20182_().m_82554_(source);
            double maxDistance = 12.0;

            // 简单的线性衰减
            distanceFactor = (float) Math.max(0.0, 1.0 - (dist / maxDistance));
        }

        return CameraShakeHandler.calculateOffset(distanceFactor);
    }
}
