/*
 * Draws laser beams from Maltruant's hands or body to its target, using a LaserRenderer class that
 * is reached only through reflection. initLasers runs lazily on the first render: it loads the
 * classes, caches the method handles and builds two laser objects. render reads the entity's tags
 * to choose which beams to draw and converts the world positions into offsets from the entity. It
 * undoes the renderer's 1.6 scale and calls renderBeam once per beam. If setup fails, the layer
 * draws nothing for the rest of its lifetime.
 */
package chrono.entity.render;

import chrono.entity.MaltruantEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;

import java.awt.Color;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Maltruant 光束渲染层 - 使用Palladium LaserRenderer
 */
public class MaltruantBeamLayer extends GeoRenderLayer<MaltruantEntity> {
    
    // Palladium LaserRenderer 对象
    private Object laserSmall;
    private Object laserBig;
    /**
     * initialized is set before the attempt, so a failed setup is not retried on every frame.
     */
    private boolean initialized = false;
    private boolean initFailed = false;
    
    // 反射缓存
    private Class<?> laserClass;
    /**
     * These handles stay null until initLasers succeeds; renderBeam invokes them without further
     * checks.
     */
    private Method lengthMethod;
    private Method faceAndRenderMethod;
    private Method forEntityMethod;
    
    private static final Logger LOGGER = LogUtils.getLogger();

    public MaltruantBeamLayer(MaltruantRenderer renderer) {
        super(renderer);
    }
    
    /**
     * 初始化Palladium激光渲染器
     */
    private void initLasers() {
        if (initialized) return;
        initialized = true;
        
        // Any missing class, method or constructor ends the whole setup: both lasers are set to
        // null and initFailed is set.
        try {
            // 获取LaserRenderer类
            laserClass = Class.forName("net.threetag.palladium.client.renderer.LaserRenderer");
            
            // 获取DynamicColor类
            Class<?> dynamicColorClass = Class.forName("net.threetag.palladium.client.renderer.DynamicColor");
            
            // 获取DataContext类
            Class<?> dataContextClass = Class.forName("net.threetag.palladium.util.context.DataContext");
            
            // 获取静态方法
            Method staticColor = dynamicColorClass.getMethod("staticColor", Color.class);
            
            // 获取构造函数
            Constructor<?> ctor = laserClass.getConstructor(dynamicColorClass, dynamicColorClass);
            
            // 获取实例方法
            lengthMethod = laserClass.getMethod("length", float.class);
            // The parameter list must match exactly. renderBeam passes the context, pose stack,
            // buffer source, origin, target, tick count and partial tick in this order.
            faceAndRenderMethod = laserClass.getMethod("faceAndRender", dataContextClass, PoseStack.class, MultiBufferSource.class, Vec3.class, Vec3.class, int.class, float.class);
            
            // 获取forEntity方法
            forEntityMethod = dataContextClass.getMethod("forEntity", Entity.class);
            
            // 创建颜色
            Object glowRed = staticColor.invoke(null, new Color(255, 0, 0));
            // Each laser is constructed with the red color first and the white color second.
            Object coreWhite = staticColor.invoke(null, new Color(255, 255, 255));
            
            // 创建小激光
            laserSmall = ctor.newInstance(glowRed, coreWhite);
            // Both lasers get identical settings: size 5, bloom 1, opacities 0.5 and 0.25, rotate
            // 2.5, rotation speed 10 and normal transparency on.
            applySettings(laserSmall, 5.0F, 1, 0.5F, 0.25F, 2.5F, 10.0F, true);
            
            // 创建大激光
            laserBig = ctor.newInstance(glowRed, coreWhite);
            applySettings(laserBig, 5.0F, 1, 0.5F, 0.25F, 2.5F, 10.0F, true);
            
            LOGGER.info("[MaltruantBeamLayer] Palladium LaserRenderer initialized successfully");
        } catch (Exception e) {
            LOGGER.error("[MaltruantBeamLayer] Failed to initialize Palladium LaserRenderer", e);
            laserSmall = null;
            laserBig = null;
            initFailed = true;
        }
    }
    
    /**
     * 应用激光设置
     */
    private void applySettings(Object laser, float size, int bloom, float glowOp, float coreOp, float rot, float rotSpeed, boolean normalTransparency) {
        // Each method is looked up again on every call. An exception skips the remaining settings
        // but only logs, and the laser object is kept.
        try {
            Method sizeMethod = laserClass.getMethod("size", float.class);
            sizeMethod.invoke(laser, size);
            
            Method bloomMethod = laserClass.getMethod("bloom", int.class);
            bloomMethod.invoke(laser, bloom);
            
            Method opacityMethod = laserClass.getMethod("opacity", float.class, float.class);
            opacityMethod.invoke(laser, glowOp, coreOp);
            
            Method rotateMethod = laserClass.getMethod("rotate", float.class);
            rotateMethod.invoke(laser, rot);
            
            Method rotationSpeedMethod = laserClass.getMethod("rotationSpeed", float.class);
            rotationSpeedMethod.invoke(laser, rotSpeed);
            
            Method normalTransparencyMethod = laserClass.getMethod("normalTransparency", boolean.class);
            normalTransparencyMethod.invoke(laser, normalTransparency);
        } catch (Exception e) {
            LOGGER.error("[MaltruantBeamLayer] Failed to apply laser settings", e);
        }
    }

    @Override
    public void render(PoseStack poseStack, MaltruantEntity entity, BakedGeoModel bakedModel, 
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, 
                       float partialTick, int packedLight, int packedOverlay) {
        
        // initLasers does nothing after its first call.
        initLasers();
        // laserSmall is null after a failed setup, so either check stops rendering.
        if ((laserSmall == null) || initFailed) {
            return;
        }

        boolean handShot = entity.m_19880_().contains("hand_shot");
        boolean ultimateHandShot = entity.m_19880_().contains("ultimate_hand_shot");
        boolean doubleBeam = entity.m_19880_().contains("double_beam");
        boolean shotBeam = entity.m_19880_().contains("shot_beam");

        // Without any matching tag the method returns before touching the pose stack.
        if (!handShot && !ultimateHandShot && !doubleBeam && !shotBeam) {
            return;
        }

        // 获取目标位置
        Vec3 beamTarget = getBeamTarget(entity, partialTick);
        if (beamTarget == null) {
            return;
        }

        // 世界空间坐标
        Vec3 entityPos = entity.m_20182_();
        Vec3 rightHandWorld = entity.getHandWorldPos(true);   // 右手
        Vec3 leftHandWorld = entity.getHandWorldPos(false);   // 左手
        Vec3 bodyWorld = entity.getBodyBeamWorldPos();        // 腹部发射
        
        // 相对实体的位置（用于渲染）
        Vec3 rightOrigin = rightHandWorld.m_82546_(entityPos);
        // The origins and the target become offsets from m_20182_, the same reference point for
        // every beam.
        Vec3 leftOrigin = leftHandWorld.m_82546_(entityPos);
        Vec3 bodyOrigin = bodyWorld.m_82546_(entityPos);
        Vec3 targetRel = beamTarget.m_82546_(entityPos);

        poseStack.m_85836_();

        // 0.625 = 1 / 1.6，抵消渲染器对模型的 1.6 倍放大
        float inv = 0.625f;
        // Worked example: a 2-block offset is scaled to 1.25 here, and the renderer's 1.6 scale
        // brings it back to 2 blocks.
        poseStack.m_85841_(inv, inv, inv);

        // hand_shot / ultimate_hand_shot: 只从右手发射
        if (handShot || ultimateHandShot) {
            // The tag checks are independent, so several can draw in the same frame; hand_shot
            // together with double_beam draws the right-hand beam twice.
            renderBeam(poseStack, bufferSource, entity, rightOrigin, targetRel, entity.f_19797_,
                      partialTick, laserSmall);
        }
        // shot_beam: 从腹部发射大光束
        if (shotBeam) {
            // Falls back to laserSmall if laserBig is null.
            renderBeam(poseStack, bufferSource, entity, bodyOrigin, targetRel, entity.f_19797_,
                      partialTick, laserBig != null ? laserBig : laserSmall);
        }
        // double_beam: 双手各发射一道
        if (doubleBeam) {
            renderBeam(poseStack, bufferSource, entity, rightOrigin, targetRel, entity.f_19797_,
                      partialTick, laserSmall);
            renderBeam(poseStack, bufferSource, entity, leftOrigin, targetRel, entity.f_19797_,
                      partialTick, laserSmall);
        }

        // Matches the push before the scale, so later layers see the renderer's pose unchanged.
        poseStack.m_85849_();
    }

    /**
     * 获取光束目标位置
     */
    private Vec3 getBeamTarget(MaltruantEntity entity, float partialTick) {
        LivingEntity target = entity.m_5448_();
        if (target != null && target.m_6084_()) {
            // A living target is aimed at mid-height; a target 1.8 tall is hit 0.9 above its
            // interpolated position.
            return target.m_20318_(partialTick).m_82520_(0, target.m_20206_() * 0.5, 0);
        } else {
            // 没有目标时，朝向前方32格
            Vec3 look = entity.m_20154_().m_82541_();
            // With no live target, the beam ends 32 blocks along the normalized look vector from
            // the interpolated eye position.
            Vec3 eye = entity.m_20299_(partialTick);
            return eye.m_82549_(look.m_82490_(32));
        }
    }
    
    /**
     * 渲染光束
     */
    private void renderBeam(PoseStack poseStack, MultiBufferSource bufferSource, MaltruantEntity entity, 
                           Vec3 origin, Vec3 target, int tickCount, float partialTick, Object laser) {
        try {
            // The length is set before each draw because the same laser object is shared between
            // beams; double_beam draws laserSmall twice with different origins.
            double distance = origin.m_82554_(target);
            lengthMethod.invoke(laser, (float) distance);
            
            // forEntity is static, so it is invoked with a null receiver, and a new context is
            // built for each beam.
            Object ctx = forEntityMethod.invoke(null, entity);
            faceAndRenderMethod.invoke(laser, ctx, poseStack, bufferSource, origin, target, tickCount, partialTick);
        } catch (Exception e) {
            LOGGER.error("[MaltruantBeamLayer] renderBeam failed", e);
        }
    }
}
