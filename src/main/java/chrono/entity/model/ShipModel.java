/*
 * Chooses among three GeckoLib asset sets for the ship entity and lays code-driven poses over its
 * animation on each frame. The resource getters check rod fusion first, then the liquid mechamorph
 * look, then fall back to the ship, so rod fusion wins when both flags are set.
 * setCustomAnimations turns the head from the look angles, builds a walking pose for the rod form,
 * and then either collapses the body into a liquid blob or tilts a bone for gliding.
 */
package chrono.entity.model;

import chrono.entity.ShipEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class ShipModel extends GeoModel<ShipEntity> {
    private static final ResourceLocation SHIP_MODEL =
            new ResourceLocation("chrono", "geo/galvanic_mechamorph_ship.geo.json");
    private static final ResourceLocation SHIP_TEXTURE =
            new ResourceLocation("chrono", "textures/models/aliens/ship/texture.png");
    private static final ResourceLocation SHIP_ANIMATION =
            new ResourceLocation("chrono", "animations/galvanic_mechamorph_ship.animation.json");
    private static final ResourceLocation MECHAMORPH_LIQUID_MODEL =
            new ResourceLocation("chrono", "geo/aliens/ship/galvanic_mechamorph_liquid.geo.json");
    private static final ResourceLocation MECHAMORPH_LIQUID_TEXTURE =
            new ResourceLocation("chrono", "textures/models/aliens/ship/galvanic_mechamorph_liquid.png");
    private static final ResourceLocation MECHAMORPH_LIQUID_ANIMATION =
            new ResourceLocation("chrono", "animations/galvanic_mechamorph_liquid.animation.json");
    /**
     * The rod assets come from the alienevo namespace, not chrono, so they must exist there for
     * the rod form to render.
     */
    private static final ResourceLocation ROD_MODEL =
            new ResourceLocation("alienevo", "geo/aliens/alien_9/galvanic_rod_prototype.geo.json");
    private static final ResourceLocation ROD_TEXTURE =
            new ResourceLocation("alienevo", "textures/models/aliens/alien_9/rod/galvanic_rod_prototype.png");
    private static final ResourceLocation ROD_ANIMATION =
            new ResourceLocation("alienevo", "animations/galvanic.rod.animation.json");
    /**
     * This list is shared by applyLiquidPoseFallback, which hides these bones and scales them to
     * zero, and restoreGalvanicBodyBones, which shows them and sets their scale back to 1.
     */
    private static final String[] LIQUID_BODY_BONES = {"headscale", "bodyscale", "leftlegscale", "rightlegscale", "l_arm", "l_arm2"};
    private static final String[] ROD_HUMANOID_BONES = {
            "armorHead",
            "armorBody",
            "armorLeftArm",
            "armorRightArm",
            "armorLeftLeg",
            "armorRightLeg"
    };

    @Override
    public ResourceLocation getModelResource(ShipEntity animatable) {
        if (animatable.isRodFusionVisual()) {
            return ROD_MODEL;
        }
        if (animatable.usesGalvanicMechamorphLiquidVisuals()) {
            return MECHAMORPH_LIQUID_MODEL;
        }
        return SHIP_MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ShipEntity animatable) {
        if (animatable.isRodFusionVisual()) {
            return ROD_TEXTURE;
        }
        if (animatable.usesGalvanicMechamorphLiquidVisuals()) {
            return MECHAMORPH_LIQUID_TEXTURE;
        }
        return SHIP_TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ShipEntity animatable) {
        if (animatable.isRodFusionVisual()) {
            return ROD_ANIMATION;
        }
        if (animatable.usesGalvanicMechamorphLiquidVisuals()) {
            return MECHAMORPH_LIQUID_ANIMATION;
        }
        return SHIP_ANIMATION;
    }

    @Override
    public RenderType getRenderType(ShipEntity animatable, ResourceLocation texture) {
        return RenderType.m_110473_(texture);
    }

    @Override
    public void setCustomAnimations(ShipEntity animatable, long instanceId, AnimationState<ShipEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        EntityModelData entityData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        CoreGeoBone head = this.getAnimationProcessor().getBone("headscale");

        // The head follows the look angles only when m_21224_ is false and none of the other looks
        // apply; 0.017453292F turns degrees into radians, so a 30 degree pitch becomes about
        // 0.524.
        if (head != null && !animatable.m_21224_() && !animatable.usesGalvanicMechamorphVisuals()
                && !animatable.isRodFusionVisual() && !animatable.isGlideVisual()) {
            head.setRotX(entityData.headPitch() * 0.017453292F);
            head.setRotY(entityData.netHeadYaw() * 0.017453292F);
        }
        if (animatable.isRodFusionVisual()) {
            applyRodHumanoidPose(animatable, animationState, entityData);
        }

        // The rod pose has already run at this point, so if the liquid or glide flag is also set,
        // its bones are changed after the rod pose; glide is posed only when the liquid look is
        // off.
        if (animatable.usesGalvanicMechamorphLiquidVisuals()) {
            applyLiquidPoseFallback();
        } else if (animatable.isGlideVisual()) {
            applyGlidePose(animatable);
        }
    }

    private void restoreGalvanicBodyBones() {
        for (String boneName : LIQUID_BODY_BONES) {
            CoreGeoBone bone = this.getAnimationProcessor().getBone(boneName);
            if (bone != null) {
                bone.setHidden(false);
                setBoneScale(bone, 1.0f, 1.0f, 1.0f);
            }
        }
    }

    private void applyLiquidPoseFallback() {
        for (String boneName : LIQUID_BODY_BONES) {
            CoreGeoBone bone = this.getAnimationProcessor().getBone(boneName);
            if (bone != null) {
                bone.setHidden(true);
                setBoneScale(bone, 0.0f, 0.0f, 0.0f);
            }
        }

        // The liquid base is forced visible at a fixed offset of 0, -21, -1 and scaled four times
        // on each axis, taking the place of the hidden body.
        CoreGeoBone liquidBase = this.getAnimationProcessor().getBone("liquid_base");
        if (liquidBase != null) {
            liquidBase.setHidden(false);
            liquidBase.setPosX(0.0f);
            liquidBase.setPosY(-21.0f);
            liquidBase.setPosZ(-1.0f);
            setBoneScale(liquidBase, 4.0f, 4.0f, 4.0f);
        }
    }

    private void applyGlidePose(ShipEntity animatable) {
        CoreGeoBone root = this.getAnimationProcessor().getBone("armorRightArm2");
        if (root == null) {
            return;
        }
        // Downward speed is divided by 0.4 and clamped to 0..1: an f_82480_ of -0.2 gives 0.5, any
        // upward motion gives 0, and -0.4 or faster gives 1.
        double fallSpeed = Math.min(1.0, Math.max(0.0, -animatable.m_20184_().f_82480_ / 0.4));
        // That fraction goes through m_14179_ with 0.75f and 1.05f, and the result is negated to
        // give the tilt.
        float pitch = -Mth.m_14179_((float) fallSpeed, 0.75f, 1.05f);
        root.setRotX(pitch);
        // A small sway on Z follows f_19797_ times 0.08 and is scaled by 0.04, while both position
        // offsets stay fixed.
        root.setRotZ(Mth.m_14031_(animatable.f_19797_ * 0.08f) * 0.04f);
        root.setPosY(-1.2f);
        root.setPosZ(-0.8f);
        root.resetStateChanges();
    }

    private void applyRodHumanoidPose(ShipEntity animatable, AnimationState<ShipEntity> animationState, EntityModelData entityData) {
        for (String boneName : ROD_HUMANOID_BONES) {
            // All six armor bones are unhidden on every frame before they are posed.
            CoreGeoBone bone = this.getAnimationProcessor().getBone(boneName);
            if (bone != null) {
                bone.setHidden(false);
            }
        }

        CoreGeoBone head = this.getAnimationProcessor().getBone("armorHead");
        CoreGeoBone body = this.getAnimationProcessor().getBone("armorBody");
        CoreGeoBone leftArm = this.getAnimationProcessor().getBone("armorLeftArm");
        CoreGeoBone rightArm = this.getAnimationProcessor().getBone("armorRightArm");
        CoreGeoBone leftLeg = this.getAnimationProcessor().getBone("armorLeftLeg");
        CoreGeoBone rightLeg = this.getAnimationProcessor().getBone("armorRightLeg");

        float headPitch = entityData.headPitch() * 0.017453292F;
        float headYaw = entityData.netHeadYaw() * 0.017453292F;
        if (head != null) {
            // Head angles are held to plus or minus 0.85 radians, about 49 degrees, and roll is
            // reset to zero.
            head.setRotX(Mth.m_14036_(headPitch, -0.85f, 0.85f));
            head.setRotY(Mth.m_14036_(headYaw, -0.85f, 0.85f));
            head.setRotZ(0.0f);
        }

        float walkPhase = animationState.getLimbSwing();
        float walkSpeed = Mth.m_14036_(animationState.getLimbSwingAmount(), 0.0f, 1.0f);
        // Horizontal velocity with m_165925_ above 1.0E-4, or GeckoLib's moving flag, counts as
        // moving; when neither holds, walkSpeed becomes 0, every swing below is zero, and the body
        // stays at 0.03.
        boolean moving = animatable.m_20184_().m_165925_() > 1.0E-4 || animationState.isMoving();
        if (!moving) {
            walkSpeed = 0.0f;
        }

        // All swings share the phase walkPhase times 0.6662; a 3.1415927F offset separates the
        // left leg and left arm from the right ones. Legs reach 1.35 and arms 1.15 times
        // walkSpeed, and breathing uses the double rate 1.3324 with an amplitude of 0.06.
        float legSwing = Mth.m_14089_(walkPhase * 0.6662f) * 1.35f * walkSpeed;
        float oppositeLegSwing = Mth.m_14089_(walkPhase * 0.6662f + 3.1415927F) * 1.35f * walkSpeed;
        float idleArmSwing = Mth.m_14089_(walkPhase * 0.6662f + 3.1415927F) * 1.15f * walkSpeed;
        float armSwing = Mth.m_14089_(walkPhase * 0.6662f) * 1.15f * walkSpeed;
        float breathe = Mth.m_14089_(walkPhase * 1.3324f) * 0.06f * walkSpeed;

        if (body != null) {
            body.setRotX(0.03f + breathe);
            body.setRotY(0.0f);
            body.setRotZ(0.0f);
        }
        if (leftLeg != null) {
            leftLeg.setRotX(oppositeLegSwing);
            leftLeg.setRotY(0.0f);
            leftLeg.setRotZ(0.0f);
        }
        if (rightLeg != null) {
            rightLeg.setRotX(legSwing);
            rightLeg.setRotY(0.0f);
            rightLeg.setRotZ(0.0f);
        }

        boolean casting = animatable.isRodCasting();
        if (leftArm != null) {
            // Casting replaces the walk swing with a fixed raised pose; the two arms mirror each
            // other through the signs of their Y and Z angles.
            leftArm.setRotX(casting ? -1.2f : idleArmSwing);
            leftArm.setRotY(casting ? 0.2f : 0.0f);
            leftArm.setRotZ(casting ? -0.18f : 0.0f);
        }
        if (rightArm != null) {
            rightArm.setRotX(casting ? -1.2f : armSwing);
            rightArm.setRotY(casting ? -0.2f : 0.0f);
            rightArm.setRotZ(casting ? 0.18f : 0.0f);
        }
    }

    /**
     * Sets the scale of all three axes in one call; callers must check the bone for null first.
     */
    private static void setBoneScale(CoreGeoBone bone, float x, float y, float z) {
        bone.setScaleX(x);
        bone.setScaleY(y);
        bone.setScaleZ(z);
    }
}
