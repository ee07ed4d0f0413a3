/*
 * Keeps a client-side table of blocks that fade from their normal colours to gray and then vanish
 * with particles and a sound. Callers register blocks through add, which expands each request to
 * the connected structure and stores one Entry per block, keyed by its packed position. render
 * acts only at the AFTER_BLOCK_ENTITIES stage and moves each entry from its start tick through the
 * gray-in, the fade-out trigger and a short gray bridge until it is removed. While an entry is
 * drawn by this class, its key sits in HIDDEN_RENDER_POS, which isRenderHidden exposes so regular
 * block drawing can skip it; hiding or unhiding refreshes the renderer around the block, and
 * restoreAll clears everything at once.
 */
package chrono.entity.render;

import chrono.time.TimeFreezeHelper;
import chrono.util.BlockStructureHelper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoRenderer;

public final class GrayBlockEffect {


    /**
     * grayP is age divided by this, clamped to MAX_GRAY, so gray stops rising at age 6 (0.75 * 8);
     * at age 4, grayP is 0.5.
     */
    private static final int   GRAY_IN_TICKS = 8;
    private static final float MAX_GRAY      = 0.75f;
    /**
     * Compared squared against the squared distance from the block centre to the camera; entries
     * farther than 96 blocks are neither drawn nor checked for fade-out, so they stay active and
     * hidden until the camera comes back in range.
     */
    private static final double MAX_DIST     = 96.0;

    /**
     * Length of the gray-only bridge after vanishTick: its alpha falls from 1 to 0 over these
     * ticks, and then the entry is removed.
     */
    private static final int VANISH_BRIDGE_TICKS = 4;

    /**
     * Floor for the block-light level used by gray passes; boostBlockLight applies it as 11 << 4 =
     * 176 in the low half of the packed light.
     */
    private static final int GRAY_MIN_BLOCK_LIGHT = 11;

    /**
     * Regular drawing is restored at vanishTick + 2, while the bridge still has two ticks left to
     * cover the block; the unhide at removal then finds the key gone and does nothing.
     */
    private static final int UNHIDE_BEFORE_BRIDGE_END_TICKS = 2;

    /**
     * vanishTick is -1 until the fade-out fires and then holds the game time at which it fired;
     * unhideScheduled is true once the position was unhidden during the bridge; hideRegistered is
     * true once render has made sure the position is hidden. Records are immutable, so render
     * changes an entry by replacing the map value.
     */
    record Entry(BlockPos pos, BlockState original, BlockEntity blockEntity,
                  long startTick, int fadeOutTicks, long vanishTick,
                  boolean unhideScheduled, boolean hideRegistered) {}

    /**
     * One entry per packed position; render removes entries through this map's iterator while it
     * walks it, and addSingle's containsKey check keeps a second add from restarting a live entry.
     */
    private static final Map<Long, Entry> ACTIVE = new ConcurrentHashMap<>();

    // Packed positions whose regular chunk rendering is suppressed while the effect draws them
    private static final Set<Long> HIDDEN_RENDER_POS = Collections.synchronizedSet(new HashSet<>());

    /**
     * Counts every isRenderHidden call that reports a hidden position; restoreAll does not reset
     * it.
     */
    private static final AtomicLong MIXIN_HIT_COUNT = new AtomicLong(0);

    private GrayBlockEffect() {}

    /**
     * The isEmpty shortcut skips packing the position and the locked set lookup whenever nothing
     * is hidden.
     */
    public static boolean isRenderHidden(BlockPos pos) {
        if (HIDDEN_RENDER_POS.isEmpty()) return false;
        boolean hit = HIDDEN_RENDER_POS.contains(pos.m_121878_());
        if (hit) MIXIN_HIT_COUNT.incrementAndGet();
        return hit;
    }
    /**
     * Same check for raw coordinates; the key it builds has to match the one the BlockPos overload
     * builds for the same block, or lookups from the two paths would disagree.
     */
    public static boolean isRenderHidden(int x, int y, int z) {
        if (HIDDEN_RENDER_POS.isEmpty()) return false;
        boolean hit = HIDDEN_RENDER_POS.contains(BlockPos.m_121882_(x, y, z));
        if (hit) MIXIN_HIT_COUNT.incrementAndGet();
        return hit;
    }

    /**
     * Read-only diagnostics; getHiddenCount drops to 0 after restoreAll, but the hit count keeps
     * growing.
     */
    public static long getMixinHitCount() { return MIXIN_HIT_COUNT.get(); }
    public static int getHiddenCount() { return HIDDEN_RENDER_POS.size(); }

    /**
     * Reads the block's current state from the client level and uses a 40-tick fade-out with no
     * delay; does nothing without a level, and nothing for air.
     */
    public static void add(BlockPos pos) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        add(pos, mc.f_91073_.m_8055_(pos), 40);
    }

    /**
     * Takes the state from the caller and uses the same 40-tick default; the level and air checks
     * happen in the overload it calls.
     */
    public static void add(BlockPos pos, BlockState state) {
        add(pos, state, 40);
    }

    /**
     * Expands pos to every position BlockStructureHelper reports as connected. The origin uses the
     * passed state, so a caller can hand in a state the world no longer holds; the other positions
     * read the level, and air is skipped one by one. With fadeOutTicks 40, each block vanishes 40
     * ticks after it starts.
     */
    public static void add(BlockPos pos, BlockState state, int fadeOutTicks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || state == null || state.m_60795_()) return;
        for (BlockPos target : BlockStructureHelper.getConnectedPositions(pos, state)) {
            BlockState targetState = target.equals(pos) ? state : mc.f_91073_.m_8055_(target);
            if (targetState == null || targetState.m_60795_()) continue;
            addSingle(target, targetState, fadeOutTicks, 0);
        }
    }

    /**
     * As the overload above, but negative delays are clamped to 0, and each block's start, hiding
     * and fade-out timer are all pushed back by the delay.
     */
    public static void add(BlockPos pos, BlockState state, int fadeOutTicks, int startDelayTicks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || state == null || state.m_60795_()) return;
        int clampedStartDelay = Math.max(0, startDelayTicks);
        for (BlockPos target : BlockStructureHelper.getConnectedPositions(pos, state)) {
            BlockState targetState = target.equals(pos) ? state : mc.f_91073_.m_8055_(target);
            if (targetState == null || targetState.m_60795_()) continue;
            addSingle(target, targetState, fadeOutTicks, clampedStartDelay);
        }
    }

    /**
     * A position that already has an entry is ignored, so its timer is not restarted. With no
     * delay the key is hidden here at once, yet the entry still records hideRegistered false; on
     * render's first pass, registerHiddenAndRebuild returns early because the key is already
     * present, and only the flag is set. Exceptions are swallowed, which can leave an entry stored
     * but not yet hidden until render reaches it.
     */
    private static void addSingle(BlockPos pos, BlockState state, int fadeOutTicks, int startDelayTicks) {
        Minecraft mc = Minecraft.m_91087_();
        long key = pos.m_121878_();
        if (ACTIVE.containsKey(key)) return;
        try {
            BlockEntity be = mc.f_91073_.m_7702_(pos);
            long startTick = mc.f_91073_.m_46467_() + Math.max(0, startDelayTicks);
            ACTIVE.put(key, new Entry(pos.m_7949_(), state, be, startTick, fadeOutTicks, -1L, false, false));
            // Delayed entries are hidden once their start tick is reached in render()
            if (startDelayTicks <= 0) registerHiddenAndRebuild(pos, key);
        } catch (Exception ignored) { }
    }

    /**
     * Returns early when the key is already hidden, so repeated calls refresh the area only once;
     * does nothing without a level.
     */
    private static void registerHiddenAndRebuild(BlockPos pos, long key) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || HIDDEN_RENDER_POS.contains(key)) return;
        HIDDEN_RENDER_POS.add(key);
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        // Refreshes the box reaching one block past the position on every axis, so the neighbours'
        // faces that border this block are refreshed as well.
        mc.f_91060_.m_109494_(x - 1, y - 1, z - 1, x + 1, y + 1, z + 1);
    }

    public static void render(RenderLevelStageEvent event) {
        // Every other stage is ignored, so the effect is drawn once per frame after block
        // entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || ACTIVE.isEmpty()) return;

        Vec3 camPos         = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        // While client time is paused the partial tick is forced to 0, so ages and alphas do not
        // creep forward between ticks.
        float pt = TimeFreezeHelper.isClientTimePaused() ? 0f : event.getPartialTick();
        long gt  = level.m_46467_();

        // Set whenever an entry is still live, so the final batch end runs only if this frame
        // touched something.
        boolean any = false;

        Iterator<Map.Entry<Long, Entry>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Entry> e = it.next();
            Entry entry = e.getValue();

            // Age in ticks since the start, including the partial tick; it is negative while a
            // start delay is still running, and such entries are kept but neither hidden nor
            // drawn.
            float age = (float)(gt - entry.startTick()) + pt;
            if (age < 0f) {
                any = true;
                continue;
            }

            // On the first frame at or past the start tick, the position is hidden and the flag is
            // stored, so delayed entries become hidden here.
            if (!entry.hideRegistered()) {
                registerHiddenAndRebuild(entry.pos(), e.getKey());
                e.setValue(new Entry(entry.pos(), entry.original(),
                        entry.blockEntity(), entry.startTick(),
                        entry.fadeOutTicks(), entry.vanishTick(),
                        entry.unhideScheduled(), true));
                entry = e.getValue();
            }
            int fadeOutTicks = entry.fadeOutTicks();

            // Far entries skip the fade-out check below, so once the camera comes back in range an
            // entry whose age already passed fadeOutTicks vanishes on that frame.
            if (Vec3.m_82512_(entry.pos()).m_82557_(camPos) > MAX_DIST * MAX_DIST) {
                any = true;
                continue;
            }

            // An entry without a real block is dropped at once with the vanish particles and
            // sound.
            if (entry.original() == null || entry.original().m_60795_()) {
                it.remove();
                triggerVanishEffect(level, entry.pos());
                continue;
            }

            // Fires once: the particles and sound play, vanishTick becomes the current game time
            // and unhideScheduled is reset, which moves the entry into the bridge phase below.
            if (entry.vanishTick() < 0 && age >= fadeOutTicks) {
                triggerVanishEffect(level, entry.pos());
                e.setValue(new Entry(entry.pos(), entry.original(),
                        entry.blockEntity(), entry.startTick(),
                        entry.fadeOutTicks(), gt, false, entry.hideRegistered()));
                entry = e.getValue();
            }

            if (entry.vanishTick() >= 0) {
                // Example: vanishTick 100. At game time 102 the position is unhidden
                // (unhideAtTick), and at 104 bridgeAge reaches 4, so the entry is removed.
                float bridgeAge = (gt - entry.vanishTick()) + pt;
                if (bridgeAge >= VANISH_BRIDGE_TICKS) {
                    it.remove();
                    unhideAndRebuild(level, entry.pos());
                    continue;
                }
                long unhideAtTick = entry.vanishTick() + UNHIDE_BEFORE_BRIDGE_END_TICKS;
                if (!entry.unhideScheduled() && gt >= unhideAtTick) {
                    unhideAndRebuild(level, entry.pos());
                    e.setValue(new Entry(entry.pos(), entry.original(),
                            entry.blockEntity(), entry.startTick(),
                            entry.fadeOutTicks(), entry.vanishTick(),
                            true, entry.hideRegistered()));
                    entry = e.getValue();
                }
                // Alpha falls linearly over the bridge: bridgeAge 1 gives 0.75, and bridgeAge 3.5
                // gives 0.125.
                float bridgeAlpha = Mth.m_14036_(1.0f - (bridgeAge / VANISH_BRIDGE_TICKS), 0f, 1f);
                // Pushes a pose shifted to the block's corner relative to the camera, draws in
                // block-local space, and pops it, so the shared pose stack is left as it was
                // found.
                poseStack.m_85836_();
                poseStack.m_85837_(entry.pos().m_123341_() - camPos.f_82479_,
                        entry.pos().m_123342_() - camPos.f_82480_,
                        entry.pos().m_123343_() - camPos.f_82481_);
                drawGrayBridge(buf, poseStack, entry.original(), entry.pos(), level, bridgeAlpha);
                poseStack.m_85849_();
                // Ends the batch for each entry, so its vertices are drawn before the next entry's
                // pass begins.
                buf.m_109911_();
                any = true;
                continue;
            }

            // Gray progress for the block: age 4 gives 0.5, and any age of 6 or more gives the
            // 0.75 cap.
            float grayP = Mth.m_14036_(age / GRAY_IN_TICKS, 0f, MAX_GRAY);
            poseStack.m_85836_();
            poseStack.m_85837_(entry.pos().m_123341_() - camPos.f_82479_,
                    entry.pos().m_123342_() - camPos.f_82480_,
                    entry.pos().m_123343_() - camPos.f_82481_);

            // Entries with a block entity are drawn through its renderer; otherwise, or when no
            // renderer is found, the baked model is drawn instead.
            BlockEntity be = entry.blockEntity();
            BlockEntityRenderer<BlockEntity> renderer = (be != null)
                    ? mc.m_167982_().m_112265_(be) : null;

            // Rescales grayP to 0..1: grayP 0.5 gives grayMix 0.667, so the colour pass gets alpha
            // 0.333 and the gray pass 0.667.
            float grayMix = Mth.m_14036_(grayP / MAX_GRAY, 0f, 1f);
            float colorAlpha = 1f - grayMix;
            float grayAlpha  = grayMix;

            if (renderer != null) {
                int lightColor = LevelRenderer.m_109541_(level, entry.pos());
                boolean isGeo = renderer instanceof GeoRenderer;

                if (isGeo) {
                    ResourceLocation texture = null;
                    try {
                        // Searches the renderer's public methods for getTextureLocation taking one
                        // argument and invokes the first match with the block entity; any failure
                        // leaves texture null, and the single-pass branch below is used.
                        for (Method m : renderer.getClass().getMethods()) {
                            if ("getTextureLocation".equals(m.getName())
                                    && m.getParameterCount() == 1) {
                                texture = (ResourceLocation) m.invoke(renderer, be);
                                break;
                            }
                        }
                    } catch (Exception ignored) {}

                    if (texture != null) {
                        // Passes whose alpha is below 0.001 are skipped, so fully coloured or
                        // fully gray states draw the renderer only once.
                        if (colorAlpha > 0.001f) {
                            // Colour pass: every buffer the renderer asks for is replaced by this
                            // texture's type, with alpha scaled by colorAlpha.
                            RenderType colorType = RenderType.m_110473_(texture);
                            GrayBufferSource colorBuf = new GrayBufferSource(buf, colorAlpha, colorType);
                            renderer.m_6922_(be, pt, poseStack, colorBuf, lightColor, OverlayTexture.f_118083_);
                        }

                        if (grayAlpha > 0.001f) {
                            // Gray pass: the renderer draws again over the same pose, forced into
                            // the gray entity type and scaled by grayAlpha.
                            RenderType grayType = GrayBlockRenderType.grayEntity(texture);
                            GrayBufferSource grayBuf = new GrayBufferSource(buf, grayAlpha, grayType);
                            renderer.m_6922_(be, pt, poseStack, grayBuf, lightColor, OverlayTexture.f_118083_);
                        }
                    } else {
                        // With no texture found, only a gray-alpha pass is drawn, and the renderer
                        // keeps its own render types.
                        GrayBufferSource grayBuf = new GrayBufferSource(buf, grayAlpha);
                        renderer.m_6922_(be, pt, poseStack, grayBuf, lightColor, OverlayTexture.f_118083_);
                    }
                } else {
                    GrayBufferSource grayBuf = new GrayBufferSource(buf, grayAlpha);
                    renderer.m_6922_(be, pt, poseStack, grayBuf, lightColor, OverlayTexture.f_118083_);
                }
            } else {
                // Blocks drawn from the baked model get a fixed base alpha of 0.9 and the raw
                // grayP; drawGray chooses its passes from that.
                drawGray(buf, poseStack, entry.original(), entry.pos(), level, 0.9f, grayP);
            }

            poseStack.m_85849_();
            any = true;
            buf.m_109911_();
        }

        // Ends the batch once more after the loop whenever an entry was seen this frame.
        if (any) buf.m_109911_();
    }

    private static void unhideAndRebuild(ClientLevel level, BlockPos pos) {
        long key = pos.m_121878_();
        // Returns at once if the key was not hidden, so the second call made when a bridge ends
        // does no work.
        if (!HIDDEN_RENDER_POS.remove(key)) return;
        try {
            int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
            Minecraft.m_91087_().f_91060_.m_109494_(x - 1, y - 1, z - 1, x + 1, y + 1, z + 1);
        } catch (Exception ignored) {}
    }

    /**
     * Three particles at the block centre with small fixed velocities, then eight particles spread
     * over a 0.6-block square whose height runs from 0.4 to 0.8 above the centre, drifting slowly
     * down (vy between -0.005 and -0.02), then one sound with volume from 0.6 to 1.0 and pitch
     * from 0.8 to 1.2.
     */
    private static void triggerVanishEffect(ClientLevel level, BlockPos pos) {
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_() + 0.5;
        double z = pos.m_123343_() + 0.5;

        level.m_7106_(ParticleTypes.f_123759_, x, y, z, 0.0D, 0.0D, 0.0D);
        level.m_7106_(ParticleTypes.f_123759_, x + 0.2, y + 0.1, z - 0.15, 0.05D, 0.02D, 0.0D);
        level.m_7106_(ParticleTypes.f_123759_, x - 0.15, y + 0.15, z + 0.2, -0.03D, 0.01D, 0.04D);

        RandomSource rand = level.f_46441_;
        for (int i = 0; i < 8; i++) {
            double px = x + (rand.m_188500_() - 0.5) * 0.6;
            double py = y + 0.4 + rand.m_188500_() * 0.4;
            double pz = z + (rand.m_188500_() - 0.5) * 0.6;
            double vx = (rand.m_188500_() - 0.5) * 0.03;
            double vy = -0.005 - rand.m_188500_() * 0.015;
            double vz = (rand.m_188500_() - 0.5) * 0.03;
            level.m_7106_(ParticleTypes.f_123783_, px, py, pz, vx, vy, vz);
        }

        level.m_7785_(x, y, z, SoundEvents.f_12331_, SoundSource.BLOCKS,
                0.6f + rand.m_188501_() * 0.4f, 0.8f + rand.m_188501_() * 0.4f, false);
    }


    /**
     * Chooses passes by how gray the block is: at grayMix 0.999 or more, one opaque gray pass; at
     * 0.001 or less, one opaque colour pass; otherwise a translucent cross-fade. render's grayP
     * caps at 0.75, so grayMix reaches 1 and the opaque gray pass is used from age 6. Returns
     * whether the model had any quads, and false after printing any exception.
     */
    private static boolean drawGray(MultiBufferSource.BufferSource buf, PoseStack ps,
                                     BlockState state, BlockPos pos,
                                     ClientLevel level, float alpha, float grayP) {
        if (state == null || state.m_60795_()) return false;
        try {
            Minecraft mc = mc();
            BakedModel model = mc.m_91289_().m_110910_(state);
            if (model == null) return false;

            int light = LevelRenderer.m_109541_(level, pos);

            float grayMix = Mth.m_14036_(grayP / MAX_GRAY, 0f, 1f);
            boolean any;

            if (grayMix >= 0.999f) {
                RenderType solidGray = GrayBlockRenderType.grayBlockSolid();
                any = emitQuads(buf.m_6299_(solidGray), ps, model, state, pos, level, light, 1f, true);
            } else if (grayMix <= 0.001f) {
                RenderType solidColor = GrayBlockRenderType.colorBlockSolid();
                any = emitQuads(buf.m_6299_(solidColor), ps, model, state, pos, level, light, 1f, false);
            } else {
                // Cross-fade: colored pass fading out, gray pass fading in
                float colorAlpha = alpha * (1f - grayMix);
                float grayAlpha  = alpha * grayMix;

                // The colour pass uses a translucent type over the block atlas.
                RenderType colorRT = RenderType.m_110473_(TextureAtlas.f_118259_);
                RenderType grayRT  = GrayBlockRenderType.grayBlock();

                // Example with alpha 0.9 and grayMix 0.667: the colour quads get alpha 0.3 and the
                // gray quads 0.6, and only the gray pass raises the light.
                any = emitQuads(buf.m_6299_(colorRT), ps, model, state, pos, level, light, colorAlpha, false);
                any |= emitQuads(buf.m_6299_(grayRT),  ps, model, state, pos, level, light, grayAlpha, true);
            }
            return any;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Bridge drawing: one translucent gray pass with raised light and the fading alpha, without a
     * colour pass.
     */
    private static void drawGrayBridge(MultiBufferSource.BufferSource buf, PoseStack ps,
                                        BlockState state, BlockPos pos,
                                        ClientLevel level, float alpha) {
        if (state == null || state.m_60795_()) return;
        try {
            Minecraft mc = mc();
            BakedModel model = mc.m_91289_().m_110910_(state);
            if (model == null) return;

            int light = LevelRenderer.m_109541_(level, pos);
            RenderType grayRT = GrayBlockRenderType.grayBlock();
            emitQuads(buf.m_6299_(grayRT), ps, model, state, pos, level, light, alpha, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes every quad of the model with white tint and the given alpha; returns true if any quad
     * list was non-empty. The random source is reseeded with the same per-position value before
     * each query, so every face query sees the same sequence.
     */
    private static boolean emitQuads(VertexConsumer vc, PoseStack ps, BakedModel model,
                                      BlockState state, BlockPos pos,
                                      ClientLevel level, int light, float alpha,
                                      boolean brightenLight) {
        RandomSource rand = RandomSource.m_216335_(state.m_60726_(pos));
        boolean any = false;
        for (Direction dir : Direction.values()) {
            rand.m_188584_(state.m_60726_(pos));
            List<BakedQuad> quads = model.m_213637_(state, dir, rand);
            if (!quads.isEmpty()) any = true;
            for (BakedQuad q : quads) {
                // Each quad is lit from the neighbour it faces and shaded by the level's
                // directional shade, with the same light and shade on all four vertices.
                float shade = level.m_7717_(q.m_111306_(), q.m_111307_());
                int faceLight = LevelRenderer.m_109541_(level, pos.m_121945_(q.m_111306_()));
                if (brightenLight) faceLight = boostBlockLight(faceLight);
                vc.putBulkData(ps.m_85850_(), q, new float[]{shade, shade, shade, shade},
                        1f, 1f, 1f, alpha, new int[]{faceLight, faceLight, faceLight, faceLight},
                        OverlayTexture.f_118083_, false);
            }
        }
        rand.m_188584_(state.m_60726_(pos));
        // Quads not tied to a face use their own direction for light, or the position above when
        // they have none.
        List<BakedQuad> quads = model.m_213637_(state, null, rand);
        if (!quads.isEmpty()) any = true;
        for (BakedQuad q : quads) {
            float shade = level.m_7717_(q.m_111306_(), q.m_111307_());
            int faceLight = LevelRenderer.m_109541_(level,
                    q.m_111306_() != null ? pos.m_121945_(q.m_111306_()) : pos.m_7494_());
            if (brightenLight) faceLight = boostBlockLight(faceLight);
            vc.putBulkData(ps.m_85850_(), q, new float[]{shade, shade, shade, shade},
                    1f, 1f, 1f, alpha, new int[]{faceLight, faceLight, faceLight, faceLight},
                    OverlayTexture.f_118083_, false);
        }
        return any;
    }

    // Raises the block-light half of a packed light value to at least GRAY_MIN_BLOCK_LIGHT
    private static int boostBlockLight(int packed) {
        // Example: block light 5 is 80 in the low half and is raised to 176 (level 11); block
        // light 14 (224) is left as is. The sky half is always carried over unchanged.
        int sky = (packed >> 16) & 0xFFFF;
        int block = packed & 0xFFFF;
        int floorPacked = GRAY_MIN_BLOCK_LIGHT << 4;
        if (block < floorPacked) block = floorPacked;
        return (sky << 16) | block;
    }

    /**
     * Draws the edges of a unit cube as vertex pairs in the pose's space. An edge is drawn when at
     * least one of the two faces meeting there borders a position that is not in activeMap. For
     * example, with active neighbours below and to the north, the bottom-north edge is skipped,
     * but the bottom-south edge is still drawn unless south is active as well.
     */
    private static void renderExposedOutline(PoseStack poseStack, MultiBufferSource.BufferSource buf,
                                              BlockPos pos, float r, float g, float b, float a,
                                              Map<Long, Entry> activeMap) {
        VertexConsumer vc = buf.m_6299_(RenderType.m_110504_());
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Matrix3f norm = poseStack.m_85850_().m_252943_();

        boolean n = activeMap.containsKey(pos.m_122012_().m_121878_());
        boolean s = activeMap.containsKey(pos.m_122019_().m_121878_());
        boolean w = activeMap.containsKey(pos.m_122024_().m_121878_());
        boolean e = activeMap.containsKey(pos.m_122029_().m_121878_());
        boolean d = activeMap.containsKey(pos.m_7495_().m_121878_());
        boolean u = activeMap.containsKey(pos.m_7494_().m_121878_());

        if (!d || !n) {
            vc.m_252986_(mat, 0f, 0f, 0f).m_85950_(r, g, b, a).m_252939_(norm, 1f, 0f, 0f).m_5752_();
            vc.m_252986_(mat, 1f, 0f, 0f).m_85950_(r, g, b, a).m_252939_(norm, 1f, 0f, 0f).m_5752_();
        }
        if (!d || !s) {
            vc.m_252986_(mat, 0f, 0f, 1f).m_85950_(r, g, b, a).m_252939_(norm, 1f, 0f, 0f).m_5752_();
            vc.m_252986_(mat, 1f, 0f, 1f).m_85950_(r, g, b, a).m_252939_(norm, 1f, 0f, 0f).m_5752_();
        }
        if (!d || !w) {
            vc.m_252986_(mat, 0f, 0f, 0f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 0f, 1f).m_5752_();
            vc.m_252986_(mat, 0f, 0f, 1f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 0f, 1f).m_5752_();
        }
        if (!d || !e) {
            vc.m_252986_(mat, 1f, 0f, 0f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 0f, 1f).m_5752_();
            vc.m_252986_(mat, 1f, 0f, 1f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 0f, 1f).m_5752_();
        }
        if (!u || !n) {
            vc.m_252986_(mat, 0f, 1f, 0f).m_85950_(r, g, b, a).m_252939_(norm, 1f, 0f, 0f).m_5752_();
            vc.m_252986_(mat, 1f, 1f, 0f).m_85950_(r, g, b, a).m_252939_(norm, 1f, 0f, 0f).m_5752_();
        }
        if (!u || !s) {
            vc.m_252986_(mat, 0f, 1f, 1f).m_85950_(r, g, b, a).m_252939_(norm, 1f, 0f, 0f).m_5752_();
            vc.m_252986_(mat, 1f, 1f, 1f).m_85950_(r, g, b, a).m_252939_(norm, 1f, 0f, 0f).m_5752_();
        }
        if (!u || !w) {
            vc.m_252986_(mat, 0f, 1f, 0f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 0f, 1f).m_5752_();
            vc.m_252986_(mat, 0f, 1f, 1f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 0f, 1f).m_5752_();
        }
        if (!u || !e) {
            vc.m_252986_(mat, 1f, 1f, 0f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 0f, 1f).m_5752_();
            vc.m_252986_(mat, 1f, 1f, 1f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 0f, 1f).m_5752_();
        }
        if (!n || !w) {
            vc.m_252986_(mat, 0f, 0f, 0f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            vc.m_252986_(mat, 0f, 1f, 0f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 1f, 0f).m_5752_();
        }
        if (!n || !e) {
            vc.m_252986_(mat, 1f, 0f, 0f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            vc.m_252986_(mat, 1f, 1f, 0f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 1f, 0f).m_5752_();
        }
        if (!s || !w) {
            vc.m_252986_(mat, 0f, 0f, 1f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            vc.m_252986_(mat, 0f, 1f, 1f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 1f, 0f).m_5752_();
        }
        if (!s || !e) {
            vc.m_252986_(mat, 1f, 0f, 1f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 1f, 0f).m_5752_();
            vc.m_252986_(mat, 1f, 1f, 1f).m_85950_(r, g, b, a).m_252939_(norm, 0f, 1f, 0f).m_5752_();
        }
    }

    /**
     * Wraps a buffer source so every consumer it hands out scales alpha; with overrideType set,
     * every requested render type is replaced by it.
     */
    private static class GrayBufferSource implements MultiBufferSource {
        private final MultiBufferSource delegate;
        private final float alphaScale;
        private final RenderType overrideType;

        GrayBufferSource(MultiBufferSource delegate, float alphaScale) {
            this(delegate, alphaScale, null);
        }

        GrayBufferSource(MultiBufferSource delegate, float alphaScale, RenderType overrideType) {
            this.delegate = delegate;
            this.alphaScale = alphaScale;
            this.overrideType = overrideType;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            RenderType actualType = (overrideType != null) ? overrideType : type;
            return new GrayVertexConsumer(delegate.m_6299_(actualType), alphaScale);
        }
    }

    /**
     * Scales alpha in both colour setters and clamps it: int alpha 255 at scale 0.333 becomes
     * round(84.9) = 85. Every other call is passed to the delegate unchanged.
     */
    private static class GrayVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final float alphaScale;

        GrayVertexConsumer(VertexConsumer delegate, float alphaScale) {
            this.delegate = delegate;
            this.alphaScale = alphaScale;
        }

        @Override public VertexConsumer m_5483_(double x, double y, double z) { return delegate.m_5483_(x, y, z); }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            int na = Mth.m_14045_(Math.round(a * alphaScale), 0, 255);
            return delegate.m_6122_(r, g, b, na);
        }

        @Override
        public VertexConsumer m_85950_(float r, float g, float b, float a) {
            return delegate.m_85950_(r, g, b, Mth.m_14036_(a * alphaScale, 0f, 1f));
        }

        @Override public VertexConsumer m_7421_(float u, float v) { return delegate.m_7421_(u, v); }
        @Override public VertexConsumer m_7122_(int u, int v) { return delegate.m_7122_(u, v); }
        @Override public VertexConsumer m_7120_(int u, int v) { return delegate.m_7120_(u, v); }
        @Override public VertexConsumer m_5601_(float nx, float ny, float nz) { return delegate.m_5601_(nx, ny, nz); }
        @Override public void m_5752_() { delegate.m_5752_(); }
        @Override public void m_7404_(int r, int g, int b, int a) { delegate.m_7404_(r, g, b, a); }
        @Override public void m_141991_() { delegate.m_141991_(); }
    }

    private static Minecraft mc() { return Minecraft.m_91087_(); }

    /**
     * The set is iterated under its own lock, because a synchronized set's iterator is not guarded
     * by the wrapper. Each hidden position is refreshed before the set and then ACTIVE are
     * cleared. Without a level, nothing is refreshed or cleared.
     */
    public static void restoreAll() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        synchronized (HIDDEN_RENDER_POS) {
            for (long key : HIDDEN_RENDER_POS) {
                BlockPos p = BlockPos.m_122022_(key);
                try {
                    int x = p.m_123341_(), y = p.m_123342_(), z = p.m_123343_();
                    mc.f_91060_.m_109494_(x - 1, y - 1, z - 1, x + 1, y + 1, z + 1);
                } catch (Exception ignored) {}
            }
            HIDDEN_RENDER_POS.clear();
        }
        ACTIVE.clear();
    }
}
