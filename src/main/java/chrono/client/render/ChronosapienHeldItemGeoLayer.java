/*
 * Draws a player's held stacks on the heldItemRight and heldItemLeft bones of a GeckoLib layer,
 * only for players with either chronosapien power, and records a world-space right-hand point in
 * Chronosapien10kBeamOriginCache. renderForBone resolves the player through the renderer's
 * accessor and captures the beam origin. It then lets the base class fetch the stack from
 * getStackForBone and draw it through renderStackForBone. Flags derived from each layer object's
 * texture are read by reflection from cachedTexture and cached weakly; they drive the capture, the
 * glow skip and the item offsets.
 */
package chrono.client.render;

import chrono.compat.PalladiumIntegration;
import chrono.event.ChronosapienEquipmentRules;
import chrono.mixin.client.access.GeckoRenderLayerModelAccessor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.compat.geckolib.renderlayer.GeckoLayerState;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

public class ChronosapienHeldItemGeoLayer extends BlockAndItemGeoLayer<GeckoLayerState> {
    /**
     * Looked up in the collection from m_19880_; this is one of two ways hasMaltruantPartI accepts
     * a player.
     */
    private static final String MALTRUANT_PART_I_TAG = "Clockwork_MaltruantPart1Equipped";

    /**
     * Point in the right-hand bone's pose space, 0.85, 1.0 and 0.1 units along local x, y and z,
     * that captureHandBeamOrigin maps to world coordinates.
     */
    private static final float HAND_BEAM_LOCAL_X = 0.85f;
    private static final float HAND_BEAM_LOCAL_Y = 1.0f;
    private static final float HAND_BEAM_LOCAL_Z = 0.1f;

    private static final class LayerFlags {
        final boolean is10k;
        final boolean isUpgrade;
        final boolean isGlow;
        final boolean isMaltruant;
        LayerFlags(boolean is10k, boolean isUpgrade, boolean isGlow, boolean isMaltruant) {
            this.is10k = is10k;
            this.isUpgrade = isUpgrade;
            this.isGlow = isGlow;
            this.isMaltruant = isMaltruant;
        }
    }
    /**
     * Weak keys let entries go once a layer object is unreachable; WeakHashMap is not thread-safe,
     * so each get and put is synchronized on the map.
     */
    private static final WeakHashMap<Object, LayerFlags> LAYER_FLAGS_CACHE = new WeakHashMap<>();

    public ChronosapienHeldItemGeoLayer(GeoRenderer<GeckoLayerState> renderer) {
        super(renderer);
    }

    @Override
    public void renderForBone(PoseStack poseStack, GeckoLayerState animatable, GeoBone bone,
                              RenderType renderType, MultiBufferSource bufferSource,
                              VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // Any Throwable is swallowed, so a failure drops this bone's output instead of
        // propagating.
        try {
            if (renderType == null) return;

            Player player = getCurrentChronosapienPlayer();
            if (player == null) return;

            // Capture runs before the held-item, glow and camera checks, so the origin is
            // refreshed even on passes that then return without drawing.
            if (shouldCaptureHandBeamOrigin(bone, animatable, player)) {
                captureHandBeamOrigin(poseStack, player);
            }

            if (!isHeldItemBone(bone)) return;
            if (isGlowLayer(animatable)) return;
            // Skips drawing for the local player when m_92176_().m_90612_() on f_91066_ is true.
            if (Minecraft.m_91087_().f_91074_ == player
                    && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
                return;
            }
            super.renderForBone(poseStack, animatable, bone, renderType,
                    bufferSource, buffer, partialTick, packedLight, packedOverlay);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Null for non-hand bones, for players without a chronosapien power, and for empty stacks; the
     * left bone reads m_21206_ and the right bone m_21205_.
     */
    @Override
    protected ItemStack getStackForBone(GeoBone bone, GeckoLayerState animatable) {
        Player player = getCurrentChronosapienPlayer();
        if (player == null || !isHeldItemBone(bone)) {
            return null;
        }
        ItemStack stack = isLeftBone(bone) ? player.m_21206_() : player.m_21205_();
        return stack.m_41619_() ? null : stack;
    }

    @Override
    protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, GeckoLayerState animatable) {
        return isLeftBone(bone)
                ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    /**
     * Push and pop bracket the rotation, offset and scale so they don't reach later bones; the
     * early return comes before the push, so the stack stays balanced.
     */
    @Override
    protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack,
                                      GeckoLayerState animatable, MultiBufferSource bufferSource,
                                      float partialTick, int packedLight, int packedOverlay) {
        Player player = getCurrentChronosapienPlayer();
        if (player == null || stack == null || stack.m_41619_()) return;

        boolean left = isLeftBone(bone);
        ItemDisplayContext ctx = left
                ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90f));
        applyChronosapienItemOffset(poseStack, stack, animatable, left);
        Minecraft.m_91087_().m_91291_().m_269491_(player,
                stack,
                ctx,
                left,
                poseStack,
                bufferSource,
                player.m_9236_(),
                packedLight,
                OverlayTexture.f_118083_,
                player.m_19879_() + ctx.ordinal());
        poseStack.m_85849_();
    }

    /**
     * Example, right-hand sword with neither flag: x = -0.04 - 0.1 = -0.14, y = 0.16 - 0.1 - 0.04
     * + 0.03 = 0.05, z = 0. A 10k upgrade bow: x = 0.03, y = 0.16 - 0.15 = 0.01, z = -0.12. Flags
     * read false when the layer's texture is unknown.
     */
    private static void applyChronosapienItemOffset(PoseStack poseStack, ItemStack stack,
                                                    GeckoLayerState animatable, boolean leftHand) {
        boolean is10k = is10k(animatable);
        boolean isUpgrade = isUpgrade(animatable);
        boolean isBowOrShield = isBowLike(stack) || isShield(stack);

        float xOffset = is10k ? 0f : -0.04f;
        float yOffset = 0.16f;
        float zOffset = isBowLike(stack) ? -0.12f : 0f;

        if (!isUpgrade) {
            xOffset -= 0.1f;
            yOffset -= 0.1f;
            if (!is10k) {
                yOffset -= 0.04f;
            }
        } else {
            yOffset -= 0.15f;
        }

        if (isBowOrShield) {
            xOffset += 0.03f;
        } else {
            yOffset += 0.03f;
        }

        // Only x is mirrored, so the left-hand sword above is translated by (0.14, 0.05, 0).
        if (leftHand) {
            xOffset = -xOffset;
        }

        poseStack.m_252880_(xOffset, yOffset, zOffset);
        // Scaling after translating leaves the offset in unscaled units.
        poseStack.m_85841_(0.92f, 0.92f, 0.92f);
    }

    private static boolean isHeldItemBone(GeoBone bone) {
        String name = bone.getName();
        return "heldItemRight".equals(name) || "heldItemLeft".equals(name);
    }

    private static boolean isRightHandHeldItemBone(GeoBone bone) {
        return "heldItemRight".equals(bone.getName());
    }

    /**
     * The 10k flag is tested first; hasMaltruantPartI runs only when it is false.
     */
    private static boolean shouldCaptureHandBeamOrigin(GeoBone bone, GeckoLayerState animatable, Player player) {
        if (!isRightHandHeldItemBone(bone)) return false;
        if (is10k(animatable)) return true;
        return hasMaltruantPartI(player);
    }

    private static boolean hasMaltruantPartI(Player player) {
        return player.m_19880_().contains(MALTRUANT_PART_I_TAG)
                || ChronosapienEquipmentRules.isMaltruantPartI(player.m_6844_(EquipmentSlot.LEGS));
    }

    private static boolean isLeftBone(GeoBone bone) {
        return "heldItemLeft".equals(bone.getName());
    }

    /**
     * Maps the hand point through the current pose matrix, rotates it by a quaternion built from
     * the camera's two angles, then adds the camera position. JOML applies the later rotateX
     * first, so the point is turned by -pitch about X and then by -(yaw + 180) degrees about Y.
     * With both angles 0 that is a half turn, mapping (1, 0, 0) to (-1, 0, 0). Failures record
     * nothing, so the previous entry just ages out.
     */
    private static void captureHandBeamOrigin(PoseStack poseStack, Player player) {
        try {
            Matrix4f mat = poseStack.m_85850_().m_252922_();
            Vector4f origin = mat.transform(new Vector4f(HAND_BEAM_LOCAL_X, HAND_BEAM_LOCAL_Y, HAND_BEAM_LOCAL_Z, 1f));

            Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
            Vec3 camPos = camera.m_90583_();
            float yaw = camera.m_90590_();
            float pitch = camera.m_90589_();

            Quaternionf invRot = new Quaternionf()
                    .rotateY((float) Math.toRadians(-(yaw + 180f)))
                    .rotateX((float) Math.toRadians(-pitch));
            Vector3f worldOffset = invRot.transform(new Vector3f(origin.x(), origin.y(), origin.z()));

            double worldX = worldOffset.x() + camPos.f_82479_;
            double worldY = worldOffset.y() + camPos.f_82480_;
            double worldZ = worldOffset.z() + camPos.f_82481_;
            Chronosapien10kBeamOriginCache.record(player, worldX, worldY, worldZ);
        } catch (Throwable ignored) {
        }
    }

    /**
     * ShieldItem instances match; otherwise any registry path containing shield matches, and an
     * item with no registry key does not.
     */
    private static boolean isShield(ItemStack stack) {
        if (stack.m_41720_() instanceof ShieldItem) return true;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return false;
        return id.m_135815_().contains("shield");
    }

    /**
     * Bow and crossbow classes match directly; otherwise any registry path containing bow matches,
     * such as longbow.
     */
    private static boolean isBowLike(ItemStack stack) {
        if (stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem) return true;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return false;
        String path = id.m_135815_();
        return path.contains("bow") || path.contains("crossbow");
    }

    /**
     * Non-null only when the renderer implements GeckoRenderLayerModelAccessor, its current entity
     * is a Player, and that player has chrono_machina:chronosapien or
     * chrono_machina:chronosapien_upgrade.
     */
    @Nullable
    private Player getCurrentChronosapienPlayer() {
        if (!(this.renderer instanceof GeckoRenderLayerModelAccessor accessor)) {
            return null;
        }
        Entity entity = accessor.chrono$getCurrentEntity();
        if (!(entity instanceof Player player)) {
            return null;
        }
        if (!PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien")
                && !PalladiumIntegration.hasPower(player, "chrono_machina:chronosapien_upgrade")) {
            return null;
        }
        return player;
    }

    private static boolean is10k(GeckoLayerState animatable) {
        LayerFlags f = getLayerFlags(animatable);
        return f != null && f.is10k;
    }

    private static boolean isMaltruant(GeckoLayerState animatable) {
        LayerFlags f = getLayerFlags(animatable);
        return f != null && f.isMaltruant;
    }

    private static boolean isUpgrade(GeckoLayerState animatable) {
        LayerFlags f = getLayerFlags(animatable);
        return f != null && f.isUpgrade;
    }

    private static boolean isGlowLayer(GeckoLayerState animatable) {
        LayerFlags f = getLayerFlags(animatable);
        return f != null && f.isGlow;
    }

    /**
     * Flags are built outside the lock, so two callers may both store a snapshot for one layer and
     * the last put stands. Without a readable texture path nothing is cached and the next call
     * retries; once cached, a layer keeps its flags even if its texture changes.
     */
    @Nullable
    private static LayerFlags getLayerFlags(GeckoLayerState animatable) {
        if (animatable == null || animatable.layer == null) return null;
        Object layer = animatable.layer;

        LayerFlags cached;
        synchronized (LAYER_FLAGS_CACHE) {
            cached = LAYER_FLAGS_CACHE.get(layer);
        }
        if (cached != null) return cached;

        String tex = getCachedTexturePath(animatable);
        if (tex == null) return null;
        // A path containing chronosapien_upgrade_10k sets both is10k and isUpgrade; one containing
        // chronosapien_uniform_10k sets is10k only.
        boolean is10k = tex.contains("chronosapien_uniform_10k") || tex.contains("chronosapien_upgrade_10k");
        boolean isUpgrade = tex.contains("chronosapien_upgrade");
        boolean isGlow = tex.contains("_glow_");
        boolean isMaltruant = tex.contains("textures/models/aliens/maltruant");
        LayerFlags fresh = new LayerFlags(is10k, isUpgrade, isGlow, isMaltruant);

        synchronized (LAYER_FLAGS_CACHE) {
            LAYER_FLAGS_CACHE.put(layer, fresh);
        }
        return fresh;
    }

    /**
     * Shared by every layer: the flag turns true after the first lookup whether or not the field
     * was found, and the Field comes from the first layer class seen.
     */
    private static volatile boolean CACHED_TEXTURE_FIELD_RESOLVED = false;
    private static volatile Field CACHED_TEXTURE_FIELD = null;

    /**
     * Errors from f.get, such as a layer whose class lacks that field, yield null instead of
     * propagating.
     */
    @Nullable
    private static String getCachedTexturePath(GeckoLayerState animatable) {
        if (animatable == null || animatable.layer == null) return null;
        try {
            if (!CACHED_TEXTURE_FIELD_RESOLVED) {
                resolveCachedTextureField(animatable.layer.getClass());
            }
            Field f = CACHED_TEXTURE_FIELD;
            if (f == null) return null;
            Object value = f.get(animatable.layer);
            if (value instanceof ResourceLocation rl) return rl.toString();
            return value != null ? value.toString() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The re-check under the class lock makes concurrent first callers resolve once. The search
     * walks superclasses and stops before Object. If no cachedTexture field is found or an error
     * occurs, the field stays null and finally still marks the lookup done, so it is not retried.
     */
    private static synchronized void resolveCachedTextureField(Class<?> layerClass) {
        if (CACHED_TEXTURE_FIELD_RESOLVED) return;
        try {
            Class<?> c = layerClass;
            while (c != null && c != Object.class) {
                try {
                    Field f = c.getDeclaredField("cachedTexture");
                    f.setAccessible(true);
                    CACHED_TEXTURE_FIELD = f;
                    return;
                } catch (NoSuchFieldException ignored) {
                    c = c.getSuperclass();
                }
            }
        } catch (Throwable ignored) {
            CACHED_TEXTURE_FIELD = null;
        } finally {
            CACHED_TEXTURE_FIELD_RESOLVED = true;
        }
    }
}
