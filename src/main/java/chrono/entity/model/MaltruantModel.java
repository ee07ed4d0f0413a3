/*
 * Points GeckoLib at the maltruant assets, then after the base animation on each frame tilts one
 * or both arm aim bones up or down toward the entity's synced aim target. The aim is applied only
 * while a double beam, hand shot or ultimate hand shot is active with a positive animation tick;
 * otherwise the bones stay zeroed.
 */
package chrono.entity.model;

import chrono.entity.MaltruantEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class MaltruantModel extends GeoModel<MaltruantEntity> {
    private static final ResourceLocation MODEL =
            new ResourceLocation("chrono", "geo/maltruant.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chrono", "textures/models/aliens/maltruant/maltruant.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("chrono", "animations/maltruant.animation.json");

    @Override
    public ResourceLocation getModelResource(MaltruantEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(MaltruantEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(MaltruantEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(MaltruantEntity animatable, long instanceId, AnimationState<MaltruantEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        CoreGeoBone rightArmAim = this.getAnimationProcessor().getBone("RightArmAim");
        CoreGeoBone leftArmAim = this.getAnimationProcessor().getBone("LeftArmAim");

        // Both bones are zeroed before any early return, so when there is no target or no active
        // attack they end the frame at zero rotation and do not keep the last aim angle.
        resetAim(rightArmAim);
        resetAim(leftArmAim);

        LivingEntity target = animatable.getSyncedAimTarget();
        if (target == null) return;

        boolean doubleBeam = animatable.isDoubleBeaming() && animatable.getDoubleBeamAnimTick() > 0;
        boolean singleHand = animatable.isHandShotting() && animatable.getHandShotAnimTick() > 0;
        boolean ultimateShot = animatable.isUltimateHandShotting() && animatable.getUltimateHandShotAnimTick() > 0;

        if (!doubleBeam && !singleHand && !ultimateShot) return;

        float partialTick = animationState.getPartialTick();
        // A double beam aims both arms; a hand shot or an ultimate shot aims only the right arm.
        if (doubleBeam) {
            applyPitchAim(animatable, target, rightArmAim, true, partialTick);
            applyPitchAim(animatable, target, leftArmAim, false, partialTick);
        } else {
            applyPitchAim(animatable, target, rightArmAim, true, partialTick);
        }
    }

    private static void applyPitchAim(MaltruantEntity animatable, LivingEntity target, CoreGeoBone aimBone, boolean rightHand, float partialTick) {
        if (aimBone == null) return;

        Vec3 handPos = animatable.getHandWorldPos(rightHand, partialTick);
        Vec3 dir = target.m_20299_(partialTick).m_82546_(handPos);
        // A direction this short, with m_82556_ at most 1.0e-6, leaves the bone at its reset
        // angle.
        if (dir.m_82556_() <= 1.0e-6) return;

        double horiz = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        // Only pitch is derived, from f_82480_ against the horizontal length. A target 1 above and
        // 1 across gives atan2 of 0.785, so worldPitch is -0.785 and scales to -0.196; a target
        // straight above gives -1.571, which scales to -0.393 and is held at -0.26.
        float worldPitch = (float) (-Math.atan2(dir.f_82480_, horiz));

        // Se escala y se limita el ángulo para que el brazo se mueva de forma suave.
        float modelPitch = Mth.m_14036_(worldPitch * 0.25f, -0.26f, 0.26f);
        aimBone.setRotX(modelPitch);
    }

    private static void resetAim(CoreGeoBone bone) {
        if (bone == null) return;
        bone.setRotX(0.0f);
        bone.setRotY(0.0f);
        bone.setRotZ(0.0f);
    }
}
