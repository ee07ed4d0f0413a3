/*
 * Draws client-side translucent spheres and rings that mark time-field changes around players and
 * Maltruant entities, plus short impact shockwaves and spark bursts that other code requests
 * through spawnChronosapienImpactPulse. On the AFTER_PARTICLES render stage, render first rescans
 * nearby entities at most once per game tick. It derives a field kind from each entity's tags and
 * queues a pulse whenever an entity's kind differs from the one seen on the previous tick. All
 * state is static: two pulse lists, a map of last seen kinds per UUID, and the cached tick and
 * level identity of the last scan. That state is wiped whenever the level object changes or game
 * time runs backwards. Pulses are pruned one tick after their duration and drawn as
 * camera-relative quads into a single buffer of one render type.
 */
package chrono.entity.render;

import chrono.entity.MaltruantEntity;
import chrono.entity.util.MaltruantFactionHelper;
import chrono.event.ClientShaderHandler;
import chrono.particle.ParticleRegistry;
import chrono.time.TimeClockIntegration;
import chrono.time.TimeFreezeHelper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Holds only static state and static methods; the private constructor prevents instances, and the
 * lists and map are plain unsynchronised collections shared by the spawn entry points and render.
 */
public final class TimeFieldRenderer {
    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");
    /**
     * Every sphere and ring vertex goes into the buffer for this one type, and render ends that
     * batch only after at least one pulse was in range.
     */
    private static final RenderType TIME_FIELD_RENDER_TYPE = TimeFieldRenderTypes.PULSE_GLOW;

    /**
     * Kept squared so it can be compared directly with squared distances; 64 blocks gives 4096.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 64.0 * 64.0;
    /**
     * Grows the camera entity's bounding box by this much on every side to find Maltruant
     * entities, so the search is a box rather than a sphere.
     */
    private static final double SEARCH_RADIUS = 48.0;
    /**
     * Default lifetime of field-change pulses; 38 ticks is just under two seconds at the usual 20
     * ticks per second.
     */
    private static final float PULSE_DURATION_TICKS = 38.0F;
    /**
     * Fraction of maxRadius that a normal pulse starts from: a 16-block stop field begins at 0.64
     * blocks, while fast-release pulses use 0.02 instead.
     */
    private static final float PULSE_START_RADIUS_FACTOR = 0.04F;
    private static final float IMPACT_PULSE_DURATION_TICKS = 8.0F;
    private static final float IMPACT_PULSE_START_RADIUS_FACTOR = 0.18F;
    /**
     * Spark counts per impact; explosive impacts use the larger count.
     */
    private static final int IMPACT_ENCHANT_PARTICLE_COUNT = 20;
    private static final int IMPACT_ENCHANT_PARTICLE_COUNT_EXPLOSIVE = 32;

    /**
     * A sphere shell is 20 × 36 = 720 quads and a ring is 24 quads, so one field pulse with three
     * shells and eight rings writes 2160 + 192 quads.
     */
    private static final int SPHERE_LATITUDE_SEGMENTS = 20;
    private static final int SPHERE_LONGITUDE_SEGMENTS = 36;
    private static final int RING_SEGMENTS = 24;

    /**
     * A positive score on this objective marks a player as having a pending pulse, which
     * non-bubble player fields need before they are shown.
     */
    private static final String CHRONOSAPIEN_PULSE_OBJECTIVE = "Chrono.Pulse";
    /**
     * Field-change and skill pulses, drawn by renderPulse and removed by pruneExpiredPulses.
     */
    private static final List<ActivePulse> ACTIVE_PULSES = new ArrayList<>();
    /**
     * Default impact shockwaves, drawn by renderImpactPulse; their lifetime comes from each visual
     * rather than from the pulse record.
     */
    private static final List<ImpactPulse> IMPACT_PULSES = new ArrayList<>();
    /**
     * Field kind per entity UUID from the previous scan; an entity that is missing here or has a
     * different kind gets a pulse on the next scan.
     */
    private static final Map<UUID, FieldKind> LAST_ACTIVE_KINDS = new HashMap<>();

    /**
     * Both start at MIN_VALUE, so the first render call always counts as a level change and only
     * seeds the state.
     */
    private static long cachedObservationTick = Long.MIN_VALUE;
    private static int cachedLevelIdentity = Integer.MIN_VALUE;

    private TimeFieldRenderer() {
    }

    /** Parse {@code #RRGGBB} or {@code RRGGBB} into floats in 0..1; null if invalid. */
    @Nullable
    private static float[] parseHex(String rawHex) {
        // Length is checked after removing one leading '#', so "#12345" fails; non-hex characters
        // make parseInt throw, which is caught. "FF8000" gives 1.0, about 0.502 and 0.0.
        if (rawHex == null || rawHex.isBlank()) return null;
        String hex = rawHex.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() != 6) return null;
        try {
            int rgb = Integer.parseInt(hex, 16);
            float r = ((rgb >> 16) & 0xFF) / 255f;
            float g = ((rgb >> 8) & 0xFF) / 255f;
            float b = (rgb & 0xFF) / 255f;
            return new float[] { r, g, b };
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Shorthand for sphere on and style 0, which gives a standard shockwave plus sparks.
     */
    public static void spawnChronosapienImpactPulse(Vec3 origin, boolean explosive, float red, float green, float blue) {
        spawnChronosapienImpactPulse(origin, explosive, red, green, blue, true, 0);
    }

    /**
     * Same as the full form with style 0.
     */
    public static void spawnChronosapienImpactPulse(Vec3 origin, boolean explosive, float red, float green, float blue, boolean renderSpherePulse) {
        spawnChronosapienImpactPulse(origin, explosive, red, green, blue, renderSpherePulse, 0);
    }

    /**
     * Spawns the Chronosapien impact visual.
     *
     * @param pulseStyle 0 = standard impact pulse, 1 = custom skill pulse, 2 = short fast release burst
     */
    public static void spawnChronosapienImpactPulse(Vec3 origin, boolean explosive, float red, float green, float blue, boolean renderSpherePulse, int pulseStyle) {
        // Nothing is queued without a client level, because the start tick of every pulse is read
        // from it.
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;

        // Only compute a resolved color when the caller didn't pass explicit red.
        boolean isExplicitRed = (red > 0.95F && green < 0.05F && blue < 0.05F);
        // For any colour other than near-pure red, the order is: the local player's faction glow,
        // then the shader target if it is not near-white, then the last auto colour, then the
        // chrono_r/g/b scores. If no source applies, or there is no local player, the caller's
        // colour is kept.
        if (!isExplicitRed && minecraft.f_91074_ != null) {
            // Faction-aware glow color of the local player.
            float[] factionColor = MaltruantFactionHelper.resolveChronosapienGlowColor(minecraft.f_91074_);
            if (factionColor != null) {
                red   = factionColor[0];
                green = factionColor[1];
                blue  = factionColor[2];
            } else if (isNonWhiteColor(ClientShaderHandler.getTargetR(), ClientShaderHandler.getTargetG(), ClientShaderHandler.getTargetB())) {
                // Active time effect color
                red   = ClientShaderHandler.getTargetR();
                green = ClientShaderHandler.getTargetG();
                blue  = ClientShaderHandler.getTargetB();
            } else if (ClientShaderHandler.hasAutoColor()) {
                // Keep using the last known auto color
                red   = ClientShaderHandler.getLastAutoR();
                green = ClientShaderHandler.getLastAutoG();
                blue  = ClientShaderHandler.getLastAutoB();
            } else {
                // Otherwise read raw scoreboard values
                Scoreboard scoreboard = minecraft.f_91074_.m_36329_();
                Objective redObj   = scoreboard.m_83477_("chrono_r");
                Objective greenObj = scoreboard.m_83477_("chrono_g");
                Objective blueObj  = scoreboard.m_83477_("chrono_b");
                // All three objectives must exist or none are used; scores are read as hundredths,
                // so a score of 75 gives 0.75.
                if (redObj != null && greenObj != null && blueObj != null) {
                    red   = Mth.m_14036_(scoreboard.m_83471_(minecraft.f_91074_.m_6302_(), redObj).m_83400_()   / 100f, 0f, 1f);
                    green = Mth.m_14036_(scoreboard.m_83471_(minecraft.f_91074_.m_6302_(), greenObj).m_83400_() / 100f, 0f, 1f);
                    blue  = Mth.m_14036_(scoreboard.m_83471_(minecraft.f_91074_.m_6302_(), blueObj).m_83400_()  / 100f, 0f, 1f);
                }
            }
        }

        // Every colour path, including values the caller passed in unchanged, goes through this
        // step with bounds 0 and 1 before the visuals are built.
        red   = Mth.m_14036_(red,   0f, 1f);
        green = Mth.m_14036_(green, 0f, 1f);
        blue  = Mth.m_14036_(blue,  0f, 1f);

        // The impact visual is built even when no shockwave is queued, because its maxRadius and
        // colour also place and tint the sparks.
        ImpactPulseVisual visual = explosive
                ? explosiveImpactVisual(red, green, blue)
                : beamImpactVisual(red, green, blue);

        if (renderSpherePulse) {
            // Styles 1 and 2 go into ACTIVE_PULSES with durations of 24 and 22 ticks; style 0 and
            // any other value fall through to the default shockwave.
            if (pulseStyle == 1) {
                // Custom skill pulse.
                ACTIVE_PULSES.add(new ActivePulse(
                        origin,
                        minecraft.f_91073_.m_46467_(),
                        customSkillPulseVisual(red, green, blue),
                        24.0F,
                        false));
            } else if (pulseStyle == 2) {
                // Skill release: single quick expanding ring.
                ACTIVE_PULSES.add(new ActivePulse(
                        origin,
                        minecraft.f_91073_.m_46467_(),
                        skillReleasePulseVisual(red, green, blue),
                        22.0F,
                        true));
            } else {
                // Default impact shockwave.
                IMPACT_PULSES.add(new ImpactPulse(origin, minecraft.f_91073_.m_46467_(), visual));
            }
        }
        // Skill release bursts skip enchant sparks.
        if (pulseStyle != 2) {
            // Sparks do not depend on renderSpherePulse, so a caller that turns the sphere off
            // still gets sparks unless the style is 2.
            spawnImpactEnchantSparks(minecraft, origin, visual, explosive);
        }
    }

    /**
     * Runs for every render stage but acts only at AFTER_PARTICLES. Each frame it scans for field
     * changes (at most once per game tick), prunes old pulses, then draws every pulse whose origin
     * is within 64 blocks of the camera.
     */
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.m_91104_()) return;

        Camera camera = event.getCamera();
        Entity cameraEntity = camera.m_90592_();
        if (cameraEntity == null) return;

        // Observation runs before pruning, so a level change empties the lists first; a pulse
        // queued by this scan has age 0 and survives the prune that follows.
        observeFieldTransitionsIfNeeded(cameraEntity);
        pruneExpiredPulses(minecraft.f_91073_.m_46467_());
        // Returning here skips fetching a buffer when there is nothing to draw.
        if (ACTIVE_PULSES.isEmpty() && IMPACT_PULSES.isEmpty()) return;

        // While client time is paused the partial tick is dropped, so pulses hold at a whole tick
        // instead of creeping forward between frames.
        float partialTick = TimeFreezeHelper.isClientTimePaused() ? 0.0F : event.getPartialTick();
        // Example: world time 1000 and partial tick 0.5 give 1000.5, and a 38-tick pulse started
        // at 1000 is then at age 0.5 / 38 ≈ 0.013.
        float renderTick = minecraft.f_91073_.m_46467_() + partialTick;
        Vec3 cameraPos = camera.m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        // One consumer is fetched per frame and shared by every pulse drawn below.
        VertexConsumer buffer = bufferSource.m_6299_(TIME_FIELD_RENDER_TYPE);

        boolean renderedAny = false;

        for (ActivePulse pulse : ACTIVE_PULSES) {
            // A pulse 70 blocks away (4900 > 4096) is skipped for this frame but stays queued
            // until it expires.
            if (pulse.origin().m_82557_(cameraPos) > MAX_RENDER_DISTANCE_SQR) continue;

            renderPulse(poseStack, buffer, pulse, cameraPos, renderTick);
            renderedAny = true;
        }

        for (ImpactPulse pulse : IMPACT_PULSES) {
            if (pulse.origin().m_82557_(cameraPos) > MAX_RENDER_DISTANCE_SQR) continue;

            renderImpactPulse(poseStack, buffer, pulse, cameraPos, renderTick);
            renderedAny = true;
        }

        // The flag means a pulse was in range, not that a vertex was written, because shells and
        // rings at alpha 0.001 or below return before emitting anything.
        if (renderedAny) {
            bufferSource.m_109912_(TIME_FIELD_RENDER_TYPE);
        }
    }

    /**
     * The identity hash of the level object stands for the level, so a new level instance counts
     * as a change, and so does game time lower than the cached tick.
     */
    private static void observeFieldTransitionsIfNeeded(Entity cameraEntity) {
        int levelIdentity = System.identityHashCode(cameraEntity.m_9236_());
        long gameTime = cameraEntity.m_9236_().m_46467_();
        boolean levelChanged = levelIdentity != cachedLevelIdentity || gameTime < cachedObservationTick;

        // After a change the scan only records current kinds and spawns nothing, so fields that
        // are already active on entering a level produce no pulse.
        if (levelChanged) {
            ACTIVE_PULSES.clear();
            IMPACT_PULSES.clear();
            LAST_ACTIVE_KINDS.clear();
            cachedLevelIdentity = levelIdentity;
            cachedObservationTick = gameTime;
            rebuildObservedStates(cameraEntity, false);
            return;
        }

        // Every further frame in the same tick stops here, so the scan and transition checks run
        // once per distinct game time.
        if (gameTime == cachedObservationTick) {
            return;
        }

        cachedObservationTick = gameTime;
        rebuildObservedStates(cameraEntity, true);
    }

    /**
     * Builds a fresh map of entities that have a field on this tick, queues a pulse for each kind
     * that changed, then replaces LAST_ACTIVE_KINDS entirely. Entities that lost their field are
     * forgotten and pulse again when it returns.
     */
    private static void rebuildObservedStates(Entity cameraEntity, boolean spawnPulses) {
        Map<UUID, FieldSnapshot> activeNow = new HashMap<>();
        boolean pauseActive = TimeClockIntegration.isPausetimeActive(cameraEntity.m_9236_());
        Player localPlayer = Minecraft.m_91087_().f_91074_;

        // Players farther than 64 blocks from the camera entity are skipped; only the local player
        // may use the shader-based fallback.
        for (Player player : cameraEntity.m_9236_().m_6907_()) {
            if (player.m_20280_(cameraEntity) > MAX_RENDER_DISTANCE_SQR) continue;

            FieldSnapshot snapshot = getPlayerSnapshot(player, pauseActive, player == localPlayer, cameraEntity);
            if (snapshot == null) continue;

            activeNow.put(player.m_20148_(), snapshot);
        }

        AABB searchBox = cameraEntity.m_20191_().m_82400_(SEARCH_RADIUS);
        // Maltruant entities come from the grown box with no distance cut-off beyond it, never use
        // the local fallback and never suppress their pulse.
        for (MaltruantEntity maltruant : cameraEntity.m_9236_().m_45976_(MaltruantEntity.class, searchBox)) {
            TimeFieldVisual visual = getVisual(maltruant, pauseActive, false, cameraEntity);
            if (visual == null) continue;

            activeNow.put(maltruant.m_20148_(), new FieldSnapshot(getEntityCenter(maltruant), visual, false));
        }

        if (spawnPulses) {
            for (Map.Entry<UUID, FieldSnapshot> entry : activeNow.entrySet()) {
                UUID entityId = entry.getKey();
                FieldSnapshot snapshot = entry.getValue();
                FieldKind previousKind = LAST_ACTIVE_KINDS.get(entityId);
                // A missing previous kind never equals the current one, so a newly seen field
                // pulses; a change of colour or radius within the same kind does not.
                if (previousKind == snapshot.visual().kind()) continue;
                if (snapshot.suppressActivationPulse()) continue;

                // The pulse starts at the tick just recorded and uses the 38-tick default through
                // the three-argument constructor.
                ACTIVE_PULSES.add(new ActivePulse(snapshot.origin(), cachedObservationTick, snapshot.visual()));
            }
        }

        LAST_ACTIVE_KINDS.clear();
        for (Map.Entry<UUID, FieldSnapshot> entry : activeNow.entrySet()) {
            LAST_ACTIVE_KINDS.put(entry.getKey(), entry.getValue().visual().kind());
        }
    }

    /**
     * Local fallback applies only while this player's pulse score is positive, and non-bubble
     * fields also need that score. getVisual returns a bubble only under the same pause or
     * Clockwork.stop condition that suppressPulse tests, so every player bubble snapshot is
     * suppressed, but its kind is still recorded.
     */
    private static FieldSnapshot getPlayerSnapshot(Player player, boolean pauseActive, boolean allowLocalFallback, Entity cameraEntity) {
        boolean pulseActive = hasPendingChronosapienPulse(player);
        TimeFieldVisual visual = getVisual(player, pauseActive, allowLocalFallback && pulseActive, cameraEntity);
        if (visual == null) return null;

        if (visual.kind() != FieldKind.TECHNO_BUBBLE && !pulseActive) {
            return null;
        }

        boolean suppressPulse = visual.kind() == FieldKind.TECHNO_BUBBLE
                && (pauseActive || player.m_19880_().contains("Clockwork.stop"));

        return new FieldSnapshot(getEntityCenter(player), visual, suppressPulse);
    }

    /**
     * A missing objective gives null and therefore false; a score of zero or below also counts as
     * no pending pulse.
     */
    private static boolean hasPendingChronosapienPulse(Player player) {
        Integer pulseScore = getScoreboardValue(player, CHRONOSAPIEN_PULSE_OBJECTIVE);
        return pulseScore != null && pulseScore > 0;
    }

    /**
     * Returns null only when the objective does not exist; otherwise it reads the player's entry
     * under their scoreboard name.
     */
    private static Integer getScoreboardValue(Player player, String objectiveName) {
        Scoreboard scoreboard = player.m_36329_();
        Objective objective = scoreboard.m_83477_(objectiveName);
        if (objective == null) return null;
        return scoreboard.m_83471_(player.m_6302_(), objective).m_83400_();
    }

    /**
     * The position is raised by half of the value m_20206_ returns; a value of 1.8 raises it by
     * 0.9.
     */
    private static Vec3 getEntityCenter(Entity entity) {
        return entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.5, 0.0);
    }

    /**
     * Each pulse is kept one tick past its duration: a 38-tick pulse started at 100 survives at
     * 139 (39 is not > 39) and is removed at 140. At that point its clamped age of 1 already gives
     * zero fade.
     */
    private static void pruneExpiredPulses(long currentGameTime) {
        Iterator<ActivePulse> iterator = ACTIVE_PULSES.iterator();
        while (iterator.hasNext()) {
            ActivePulse pulse = iterator.next();
            if (currentGameTime - pulse.startTick() > pulse.durationTicks() + 1.0F) {
                iterator.remove();
            }
        }

        Iterator<ImpactPulse> impactIterator = IMPACT_PULSES.iterator();
        while (impactIterator.hasNext()) {
            ImpactPulse pulse = impactIterator.next();
            if (currentGameTime - pulse.startTick() > pulse.visual().durationTicks() + 1.0F) {
                impactIterator.remove();
            }
        }
    }

    /**
     * Tags are checked in a fixed order: bubble (only with pause or Clockwork.stop), stop, rewind,
     * fast, slow. An entity tagged both slow and fast shows fast, and a bubble tag without its
     * condition falls through to the later checks.
     */
    private static TimeFieldVisual getVisual(Entity entity, boolean pauseActive, boolean allowLocalFallback, Entity cameraEntity) {
        Set<String> tags = entity.m_19880_();
        boolean isTechnoBubble = tags.contains("Clockwork_Technobubble");
        boolean isClockworkStop = tags.contains("Clockwork.stop");
        boolean isStop = tags.contains("stop_time_now");
        boolean isSlow = tags.contains("slow_time_now") || tags.contains("time_effect");
        boolean isFast = tags.contains("accelerate_time_now");
        boolean isRewind = tags.contains("rewind_time_now");

        if (isTechnoBubble && (pauseActive || isClockworkStop)) {
            return technoBubbleVisual(entity, allowLocalFallback);
        }
        if (isStop) {
            return stopVisual(entity, allowLocalFallback);
        }
        if (isRewind) {
            return rewindVisual(entity, allowLocalFallback);
        }
        if (isFast) {
            return fastVisual(entity, allowLocalFallback);
        }
        if (isSlow) {
            return slowVisual(entity, allowLocalFallback);
        }

        // Local fallback: an active gray effect or a nearby altered tickrate shows as a slow field.
        if (allowLocalFallback
                && (ClientShaderHandler.hasActiveGrayEffect() || hasNearbyAlteredTickrate(cameraEntity))) {
            // The fallback visual passes true, so its colour may come from the shader.
            return slowVisual(entity, true);
        }

        return null;
    }

    /**
     * Resolve the display color for a pulse:
     * 1. Shader target color (local fallback only)
     * 2. Last known auto-color (local fallback only)
     * 3. Entity glow color
     * 4. The given default color
     */
    private static float[] resolvePulseColor(Entity entity, boolean allowLocalFallback, float defR, float defG, float defB) {
        // Shader colours count only when they are not near-white: (1, 1, 0.96) is skipped because
        // every channel is at least 0.95, while (1, 1, 0.9) is used.
        if (allowLocalFallback) {
            // 1. Current shader target color
            if (isNonWhiteColor(ClientShaderHandler.getTargetR(), ClientShaderHandler.getTargetG(), ClientShaderHandler.getTargetB())) {
                return new float[]{ClientShaderHandler.getTargetR(), ClientShaderHandler.getTargetG(), ClientShaderHandler.getTargetB()};
            }
            // 2. Last known auto color
            if (ClientShaderHandler.hasAutoColor()) {
                return new float[]{ClientShaderHandler.getLastAutoR(), ClientShaderHandler.getLastAutoG(), ClientShaderHandler.getLastAutoB()};
            }
        }
        float[] entityColor = MaltruantFactionHelper.resolveChronosapienGlowColor(entity);
        if (entityColor != null) {
            return entityColor;
        }
        return new float[]{defR, defG, defB};
    }

    /**
     * True as soon as any single channel is below 0.95.
     */
    private static boolean isNonWhiteColor(float r, float g, float b) {
        return r < 0.95F || g < 0.95F || b < 0.95F;
    }

    /**
     * The field builders differ only in kind, maxRadius (bubble 18, stop and rewind 16, fast 15,
     * slow 14), ring thickness, default colour, and the saturation-based alpha scale used by slow
     * and fast; shell alpha 0.35 and ring alpha 0.5 are shared.
     */
    private static TimeFieldVisual technoBubbleVisual(Entity entity, boolean allowLocalFallback) {
        float[] c = resolvePulseColor(entity, allowLocalFallback, 0.30F, 1.0F, 0.62F);
        return new TimeFieldVisual(FieldKind.TECHNO_BUBBLE, 18.0F, 0.35F, 0.5F, 0.12F, c[0], c[1], c[2], 1.0F);
    }

    private static TimeFieldVisual stopVisual(Entity entity, boolean allowLocalFallback) {
        float[] c = resolvePulseColor(entity, allowLocalFallback, 1.0F, 0.30F, 0.15F);
        return new TimeFieldVisual(FieldKind.STOP, 16.0F, 0.35F, 0.5F, 0.12F, c[0], c[1], c[2], 1.0F);
    }

    private static TimeFieldVisual slowVisual(Entity entity, boolean allowLocalFallback) {
        float[] c = resolvePulseColor(entity, allowLocalFallback, 0.18F, 0.96F, 0.30F);
        // The scale is fixed when the visual is built, while renderPulse also multiplies by the
        // live saturation. At saturation 0.5 both times, a local slow shell alpha of 0.35 becomes
        // 0.0875 before fading.
        float alphaScale = resolveSkillPulseAlphaScale(entity);
        return new TimeFieldVisual(FieldKind.SLOW, 14.0F, 0.35F, 0.5F, 0.11F, c[0], c[1], c[2], alphaScale);
    }

    private static TimeFieldVisual fastVisual(Entity entity, boolean allowLocalFallback) {
        float[] c = resolvePulseColor(entity, allowLocalFallback, 0.30F, 0.60F, 1.0F);
        float alphaScale = resolveSkillPulseAlphaScale(entity);
        return new TimeFieldVisual(FieldKind.FAST, 15.0F, 0.35F, 0.5F, 0.12F, c[0], c[1], c[2], alphaScale);
    }

    private static TimeFieldVisual rewindVisual(Entity entity, boolean allowLocalFallback) {
        float[] c = resolvePulseColor(entity, allowLocalFallback, 0.90F, 0.70F, 0.20F);
        return new TimeFieldVisual(FieldKind.REWIND, 16.0F, 0.35F, 0.5F, 0.12F, c[0], c[1], c[2], 1.0F);
    }

    /**
     * Custom skill pulse: modest ring radius, full alpha scale.
     */
    private static TimeFieldVisual customSkillPulseVisual(float red, float green, float blue) {
        // At 24 ticks and 8 blocks with a 0-to-55% fade, this ring shows mostly while it is still
        // small.
        return new TimeFieldVisual(FieldKind.CUSTOM, 8.0F, 0.44F, 0.64F, 0.15F, red, green, blue, 1.0F);
    }

    /**
     * Skill-release ring: compact shockwave near the caster.
     */
    private static TimeFieldVisual skillReleasePulseVisual(float red, float green, float blue) {
        // Paired with fastRelease, it starts at 2% of 6.5 blocks (0.13) and fades between 5% and
        // 70% of its 22 ticks.
        return new TimeFieldVisual(FieldKind.CUSTOM, 6.5F, 0.52F, 0.72F, 0.14F, red, green, blue, 1.0F);
    }

    /** For the local player, pulse alpha follows the shader's target saturation. */
    private static float resolveSkillPulseAlphaScale(Entity entity) {
        // Entities other than the local player always get 1.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && entity == mc.f_91074_) {
            return Mth.m_14036_(ClientShaderHandler.getTargetSaturation(), 0.0F, 1.0F);
        }
        return 1.0F;
    }

    /**
     * Beam impact lasts 8 ticks and grows to 2.65 blocks from 16% of that (0.424).
     */
    private static ImpactPulseVisual beamImpactVisual(float red, float green, float blue) {
        return new ImpactPulseVisual(8.0F, 2.65F, 0.30F, 0.48F, 0.065F, red, green, blue, 0.16F);
    }

    /**
     * Explosive impact lasts longer (9.5 ticks) but has a smaller radius and lower shell and ring
     * alpha than the beam; its sparks spread wider.
     */
    private static ImpactPulseVisual explosiveImpactVisual(float red, float green, float blue) {
        return new ImpactPulseVisual(9.5F, 2.38F, 0.26F, 0.4F, 0.072F, red, green, blue, 0.18F);
    }

    /**
     * Sparks lie in a shell between minRadius and maxRadius, squashed vertically by verticalScale.
     * A beam impact with radius 2.65 gives 0.636 to 2.438 and a scale of 0.84; an explosive one
     * gives 0.714 to about 2.666. The colour is passed in the last three particle arguments.
     */
    private static void spawnImpactEnchantSparks(Minecraft minecraft, Vec3 origin, ImpactPulseVisual visual, boolean explosive) {
        if (minecraft.f_91073_ == null) return;

        RandomSource random = minecraft.f_91073_.f_46441_;
        int count = explosive ? IMPACT_ENCHANT_PARTICLE_COUNT_EXPLOSIVE : IMPACT_ENCHANT_PARTICLE_COUNT;
        double minRadius = visual.maxRadius() * (explosive ? 0.30 : 0.24);
        double maxRadius = visual.maxRadius() * (explosive ? 1.12 : 0.92);
        double verticalScale = explosive ? 1.02 : 0.84;

        for (int i = 0; i < count; i++) {
            Vec3 offset = randomImpactEnchantOffset(random, minRadius, maxRadius, verticalScale);
            minecraft.f_91073_.m_7106_(
                    (ParticleOptions) ParticleRegistry.RED_ENCHANT_SPARK.get(),
                    origin.f_82479_ + offset.f_82479_,
                    origin.f_82480_ + offset.f_82480_,
                    origin.f_82481_ + offset.f_82481_,
                    visual.red(),
                    visual.green(),
                    visual.blue()
            );
        }
    }

    private static Vec3 randomImpactEnchantOffset(RandomSource random, double minRadius, double maxRadius, double verticalScale) {
        // With theta uniform around the axis and yUnit uniform in -1..1, horizontal = √(1 − y²)
        // makes the direction uniform over the sphere surface; the max keeps the root's argument
        // non-negative.
        double theta = random.m_188500_() * ((float) Math.PI * 2.0F);
        double yUnit = random.m_188500_() * 2.0 - 1.0;
        double horizontal = Math.sqrt(Math.max(0.0, 1.0 - yUnit * yUnit));
        // The radius comes from a separate draw between the two bounds, so points are spread
        // evenly in radius rather than in volume.
        double radius = Mth.m_14139_(random.m_188500_(), minRadius, maxRadius);
        return new Vec3(
                Math.cos(theta) * horizontal * radius,
                yUnit * radius * verticalScale,
                Math.sin(theta) * horizontal * radius
        );
    }

    private static boolean hasNearbyAlteredTickrate(Entity cameraEntity) {
        // Scans entities within 24 blocks of the camera entity's box, excluding that entity and
        // filtered by the predicate, and returns true at the first one any of the four tickrate
        // checks accepts.
        AABB scanBox = cameraEntity.m_20191_().m_82400_(24.0);
        for (Entity entity : cameraEntity.m_9236_().m_6249_(cameraEntity, scanBox, candidate -> candidate.m_6084_())) {
            if (TimeClockIntegration.isEntityTickrateFrozen(entity)
                    || TimeClockIntegration.hasNonDefaultEntityTickrate(entity)
                    || TimeClockIntegration.hasActiveCustomEntityTickrateSource(entity)
                    || TimeClockIntegration.isEntityAffectedByNonDefaultDimensionTickrate(entity)) {
                return true;
            }
        }
        return false;
    }

    private static void renderPulse(PoseStack poseStack, VertexConsumer buffer, ActivePulse pulse, Vec3 cameraPos, float renderTick) {
        // Example for a normal 16-block pulse at age 0.5: expansion is 1 − 0.5³ = 0.875, so the
        // outer radius moves 87.5% of the way from 0.64 toward 16, about 14.08. Fade is 1 −
        // smoothstep(0.1, 1, 0.5) ≈ 1 − 0.417 = 0.583.
        float age = Mth.m_14036_((renderTick - pulse.startTick()) / pulse.durationTicks(), 0.0F, 1.0F);
        float expansion;
        float fade;

        // All three paths use the same ease-out expansion and differ only in when the fade runs:
        // 5–70% of life for fast release, 0–55% for custom, and 10–100% otherwise.
        if (pulse.fastRelease()) {
            expansion = easeOutCubic(age);
            fade = 1.0F - smoothstep(0.05F, 0.70F, age);
        } else if (pulse.visual().kind() == FieldKind.CUSTOM) {
            // Custom pulses expand quickly and are faded out by 55% of their lifetime.
            expansion = easeOutCubic(age);
            fade = 1.0F - smoothstep(0.0F, 0.55F, age);
        } else {
            expansion = easeOutCubic(age);
            fade = 1.0F - smoothstep(0.10F, 1.00F, age);
        }
        TimeFieldVisual visual = pulse.visual();
        float startRadiusFactor = pulse.fastRelease() ? 0.02F : PULSE_START_RADIUS_FACTOR;
        float outerRadius = Mth.m_14179_(expansion, visual.maxRadius() * startRadiusFactor, visual.maxRadius());
        // The inner and core shells sit at 82% and 62% of the outer radius and get 0.72 and 0.42
        // of its alpha, giving a layered glow.
        float innerRadius = outerRadius * 0.82F;
        float coreRadius = outerRadius * 0.62F;
        float ringRadius = outerRadius * 0.99F;
        // Fade, the alpha scale fixed at creation and the live saturation override all multiply,
        // so any of them at 0 hides the pulse.
        float shellAlpha = visual.shellAlpha() * fade * visual.alphaScale() * resolveLivePulseAlphaOverride(pulse);
        float ringAlpha = visual.ringAlpha() * fade * visual.alphaScale() * resolveLivePulseAlphaOverride(pulse);
        // These offsets apply only to the horizontal rings: one at the feet, one at the waist, and
        // two stacked above at 0.45 and 0.67.
        float footRingOffset = -0.35F;
        float waistRingOffset = 0.0F;
        float upperRingOffset = 0.45F;

        // Push and pop must stay paired so the translation does not leak into later drawing that
        // uses the same pose stack.
        poseStack.m_85836_();
        // Vertices are written relative to the camera, so the translation is the origin minus the
        // camera position.
        poseStack.m_85837_(pulse.origin().f_82479_ - cameraPos.f_82479_, pulse.origin().f_82480_ - cameraPos.f_82480_, pulse.origin().f_82481_ - cameraPos.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        renderSphereShell(matrix, buffer, outerRadius, visual.red(), visual.green(), visual.blue(), shellAlpha);
        renderSphereShell(matrix, buffer, innerRadius, visual.red(), visual.green(), visual.blue(), shellAlpha * 0.72F);
        renderSphereShell(matrix, buffer, coreRadius, visual.red(), visual.green(), visual.blue(), shellAlpha * 0.42F);

        // Four horizontal rings shrink and thin as they rise, then two pairs of vertical rings in
        // the YZ and XY planes cross the sphere.
        renderGreatRingXZ(matrix, buffer, ringRadius, visual.ringThickness(), visual.red(), visual.green(), visual.blue(), ringAlpha, footRingOffset);
        renderGreatRingXZ(matrix, buffer, ringRadius * 0.84F, visual.ringThickness() * 0.92F, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.82F, waistRingOffset);
        renderGreatRingXZ(matrix, buffer, ringRadius * 0.66F, visual.ringThickness() * 0.78F, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.62F, upperRingOffset);
        renderGreatRingXZ(matrix, buffer, ringRadius * 0.48F, visual.ringThickness() * 0.64F, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.42F, upperRingOffset + 0.22F);
        renderGreatRingYZ(matrix, buffer, ringRadius * 0.94F, visual.ringThickness() * 0.76F, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.54F);
        renderGreatRingXY(matrix, buffer, ringRadius * 0.94F, visual.ringThickness() * 0.76F, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.54F);
        renderGreatRingYZ(matrix, buffer, ringRadius * 0.70F, visual.ringThickness() * 0.54F, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.34F);
        renderGreatRingXY(matrix, buffer, ringRadius * 0.70F, visual.ringThickness() * 0.54F, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.34F);

        poseStack.m_85849_();
    }

    /**
     * Uses the same layout with fewer rings, a single 0–72% fade, the visual's own start factor
     * and no live alpha override. Example: a beam impact at 2 of 8 ticks has age 0.25, expansion 1
     * − 0.75³ ≈ 0.578, outer radius ≈ 0.424 + 0.578 × 2.226 ≈ 1.71, and fade ≈ 0.722.
     */
    private static void renderImpactPulse(PoseStack poseStack, VertexConsumer buffer, ImpactPulse pulse, Vec3 cameraPos, float renderTick) {
        ImpactPulseVisual visual = pulse.visual();
        float age = Mth.m_14036_((renderTick - pulse.startTick()) / visual.durationTicks(), 0.0F, 1.0F);
        float expansion = easeOutCubic(age);
        float fade = 1.0F - smoothstep(0.0F, 0.72F, age);
        float outerRadius = Mth.m_14179_(expansion, visual.maxRadius() * visual.startRadiusFactor(), visual.maxRadius());
        float innerRadius = outerRadius * 0.78F;
        float coreRadius = outerRadius * 0.56F;
        float ringRadius = outerRadius * 0.96F;
        float shellAlpha = visual.shellAlpha() * fade;
        float ringAlpha = visual.ringAlpha() * fade;

        poseStack.m_85836_();
        poseStack.m_85837_(pulse.origin().f_82479_ - cameraPos.f_82479_, pulse.origin().f_82480_ - cameraPos.f_82480_, pulse.origin().f_82481_ - cameraPos.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        renderSphereShell(matrix, buffer, outerRadius, visual.red(), visual.green(), visual.blue(), shellAlpha);
        renderSphereShell(matrix, buffer, innerRadius, visual.red(), visual.green(), visual.blue(), shellAlpha * 0.72F);
        renderSphereShell(matrix, buffer, coreRadius, visual.red(), visual.green(), visual.blue(), shellAlpha * 0.36F);

        renderGreatRingXZ(matrix, buffer, ringRadius, visual.ringThickness(), visual.red(), visual.green(), visual.blue(), ringAlpha, 0.0F);
        renderGreatRingXZ(matrix, buffer, ringRadius * 0.72F, visual.ringThickness() * 0.84F, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.76F, 0.08F);
        renderGreatRingYZ(matrix, buffer, ringRadius * 0.86F, visual.ringThickness() * 0.68F, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.50F);
        renderGreatRingXY(matrix, buffer, ringRadius * 0.86F, visual.ringThickness() * 0.68F, visual.red(), visual.green(), visual.blue(), ringAlpha * 0.50F);

        poseStack.m_85849_();
    }

    /**
     * Fast start and slow finish: t = 0.5 gives 0.875. Callers pass t that is already within 0..1.
     */
    private static float easeOutCubic(float t) {
        float inv = 1.0F - t;
        return 1.0F - inv * inv * inv;
    }

    /**
     * The ends are returned exactly because 1 − 2^−10t only reaches about 0.999 at t = 1.
     */
    private static float easeOutExpo(float t) {
        if (t <= 0.0F) return 0.0F;
        if (t >= 1.0F) return 1.0F;
        return 1.0F - (float) Math.pow(2.0, -10.0 * t);
    }

    /**
     * Recomputed every frame for slow and fast pulses only; the lower bound of 0.05 keeps such a
     * pulse faintly visible at zero saturation.
     */
    private static float resolveLivePulseAlphaOverride(ActivePulse pulse) {
        FieldKind kind = pulse.visual().kind();
        if (kind != FieldKind.SLOW && kind != FieldKind.FAST) {
            return 1.0F;
        }
        // Slow/fast pulses follow the shader's target saturation.
        float saturation = ClientShaderHandler.getTargetSaturation();
        return Mth.m_14036_(saturation, 0.05F, 1.0F);
    }

    /**
     * Normalises t between the edges and applies 3x² − 2x³; the edges must differ or the division
     * is by zero. Example: smoothstep(0, 0.55, 0.275) = 0.5.
     */
    private static float smoothstep(float edge0, float edge1, float t) {
        float x = Mth.m_14036_((t - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    /**
     * Latitude runs from −π/2 to π/2 in 20 bands and longitude from 0 to 2π in 36 slices. Each
     * cell is written as four vertices, and UVs span 0..1 over the whole sphere. Alpha at or below
     * 0.001 writes nothing.
     */
    private static void renderSphereShell(Matrix4f matrix, VertexConsumer buffer, float radius, float red, float green, float blue, float alpha) {
        if (alpha <= 0.001F) return;

        int light = 0xF000F0;
        for (int lat = 0; lat < SPHERE_LATITUDE_SEGMENTS; lat++) {
            float v0 = lat / (float) SPHERE_LATITUDE_SEGMENTS;
            float v1 = (lat + 1) / (float) SPHERE_LATITUDE_SEGMENTS;
            // Band 0 starts at −π/2, where the ring radius of the bottom pole is zero, so the
            // first and last bands form fans of degenerate quads.
            float theta0 = (v0 - 0.5F) * (float) Math.PI;
            float theta1 = (v1 - 0.5F) * (float) Math.PI;
            float y0 = Mth.m_14031_(theta0) * radius;
            float y1 = Mth.m_14031_(theta1) * radius;
            float r0 = Mth.m_14089_(theta0) * radius;
            float r1 = Mth.m_14089_(theta1) * radius;

            for (int lon = 0; lon < SPHERE_LONGITUDE_SEGMENTS; lon++) {
                float u0 = lon / (float) SPHERE_LONGITUDE_SEGMENTS;
                float u1 = (lon + 1) / (float) SPHERE_LONGITUDE_SEGMENTS;
                float phi0 = u0 * ((float) Math.PI * 2.0F);
                float phi1 = u1 * ((float) Math.PI * 2.0F);

                // The four corners of the cell come from the two longitudes scaled by the ring
                // radii of its lower and upper latitude.
                float x00 = Mth.m_14089_(phi0) * r0;
                float z00 = Mth.m_14031_(phi0) * r0;
                float x01 = Mth.m_14089_(phi1) * r0;
                float z01 = Mth.m_14031_(phi1) * r0;
                float x10 = Mth.m_14089_(phi0) * r1;
                float z10 = Mth.m_14031_(phi0) * r1;
                float x11 = Mth.m_14089_(phi1) * r1;
                float z11 = Mth.m_14031_(phi1) * r1;

                putVertex(buffer, matrix, x00, y0, z00, red, green, blue, alpha, u0, v0, light);
                putVertex(buffer, matrix, x10, y1, z10, red, green, blue, alpha, u0, v1, light);
                putVertex(buffer, matrix, x11, y1, z11, red, green, blue, alpha, u1, v1, light);
                putVertex(buffer, matrix, x01, y0, z01, red, green, blue, alpha, u1, v0, light);
            }
        }
    }

    private static void renderGreatRingXZ(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha, float yOffset) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.XZ, yOffset);
    }

    private static void renderGreatRingYZ(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.YZ, 0.0F);
    }

    private static void renderGreatRingXY(Matrix4f matrix, VertexConsumer buffer, float radius, float thickness, float red, float green, float blue, float alpha) {
        renderRing(matrix, buffer, radius, thickness, red, green, blue, alpha, RingPlane.XY, 0.0F);
    }

    /**
     * Each of the 24 segments is one quad between angles a0 and a1, with one edge at
     * −halfThickness and the other at +halfThickness; callers pass ringThickness directly as this
     * value.
     */
    private static void renderRing(Matrix4f matrix, VertexConsumer buffer, float radius, float halfThickness, float red, float green, float blue, float alpha, RingPlane plane, float offset) {
        if (alpha <= 0.001F) return;

        int light = 0xF000F0;
        for (int i = 0; i < RING_SEGMENTS; i++) {
            float t0 = i / (float) RING_SEGMENTS;
            float t1 = (i + 1) / (float) RING_SEGMENTS;
            float a0 = t0 * ((float) Math.PI * 2.0F);
            float a1 = t1 * ((float) Math.PI * 2.0F);

            Vec3 p0 = plane.point(radius, a0, offset, -halfThickness);
            Vec3 p1 = plane.point(radius, a1, offset, -halfThickness);
            Vec3 p2 = plane.point(radius, a1, offset, halfThickness);
            Vec3 p3 = plane.point(radius, a0, offset, halfThickness);

            putVertex(buffer, matrix, (float) p0.f_82479_, (float) p0.f_82480_, (float) p0.f_82481_, red, green, blue, alpha, 0.0F, 0.0F, light);
            putVertex(buffer, matrix, (float) p1.f_82479_, (float) p1.f_82480_, (float) p1.f_82481_, red, green, blue, alpha, 1.0F, 0.0F, light);
            putVertex(buffer, matrix, (float) p2.f_82479_, (float) p2.f_82480_, (float) p2.f_82481_, red, green, blue, alpha, 1.0F, 1.0F, light);
            putVertex(buffer, matrix, (float) p3.f_82479_, (float) p3.f_82480_, (float) p3.f_82481_, red, green, blue, alpha, 0.0F, 1.0F, light);
        }
    }

    /**
     * Writes the position through the matrix, then colour, UV and light, and ends the vertex;
     * every vertex in this file uses the same light value.
     */
    private static void putVertex(VertexConsumer buffer, Matrix4f matrix, float x, float y, float z, float red, float green, float blue, float alpha, float u, float v, int light) {
        buffer.m_252986_(matrix, x, y, z).m_85950_(red, green, blue, alpha).m_7421_(u, v).m_85969_(light).m_5752_();
    }

    /**
     * durationTicks drives both the age in renderPulse and the expiry in pruneExpiredPulses, and
     * fastRelease selects the quick fade and the 0.02 start factor. Field-change pulses use the
     * three-argument form with 38 ticks.
     */
    private record ActivePulse(Vec3 origin, long startTick, TimeFieldVisual visual, float durationTicks, boolean fastRelease) {
        ActivePulse(Vec3 origin, long startTick, TimeFieldVisual visual) {
            this(origin, startTick, visual, PULSE_DURATION_TICKS, false);
        }

        ActivePulse(Vec3 origin, long startTick, TimeFieldVisual visual, float durationTicks) {
            this(origin, startTick, visual, durationTicks, false);
        }
    }

    /**
     * Impact shockwaves take their duration and start radius from the visual.
     */
    private record ImpactPulse(Vec3 origin, long startTick, ImpactPulseVisual visual) {
    }

    /**
     * Holds one entity's field for a single scan; suppressActivationPulse blocks the pulse but not
     * the recording of its kind.
     */
    private record FieldSnapshot(Vec3 origin, TimeFieldVisual visual, boolean suppressActivationPulse) {
    }

    /**
     * Colour channels are already resolved when this is built; alphaScale multiplies both shell
     * and ring alpha.
     */
    private record TimeFieldVisual(
            FieldKind kind,
            float maxRadius,
            float shellAlpha,
            float ringAlpha,
            float ringThickness,
            float red,
            float green,
            float blue,
            float alphaScale
    ) {
    }

    /**
     * startRadiusFactor sets where the shockwave begins as a fraction of maxRadius.
     */
    private record ImpactPulseVisual(
            float durationTicks,
            float maxRadius,
            float shellAlpha,
            float ringAlpha,
            float ringThickness,
            float red,
            float green,
            float blue,
            float startRadiusFactor
    ) {
    }

    /**
     * Kinds are compared between scans to detect transitions; CUSTOM comes only from the skill
     * visuals, never from getVisual, so it never enters LAST_ACTIVE_KINDS.
     */
    private enum FieldKind {
        STOP,
        SLOW,
        FAST,
        REWIND,
        TECHNO_BUBBLE,
        CUSTOM
    }

    /**
     * Maps a circle angle to a point on the ring. For YZ and XY, both offset and thicknessOffset
     * move along the plane's normal, so the band is a short cylinder of width twice the thickness;
     * for XZ, offset moves along y and thicknessOffset along z.
     */
    private enum RingPlane {
        XZ {
            @Override
            Vec3 point(float radius, float angle, float offset, float thicknessOffset) {
                return new Vec3(Mth.m_14089_(angle) * radius, offset, Mth.m_14031_(angle) * radius + thicknessOffset);
            }
        },
        YZ {
            @Override
            Vec3 point(float radius, float angle, float offset, float thicknessOffset) {
                return new Vec3(offset + thicknessOffset, Mth.m_14089_(angle) * radius, Mth.m_14031_(angle) * radius);
            }
        },
        XY {
            @Override
            Vec3 point(float radius, float angle, float offset, float thicknessOffset) {
                return new Vec3(Mth.m_14089_(angle) * radius, Mth.m_14031_(angle) * radius, offset + thicknessOffset);
            }
        };

        abstract Vec3 point(float radius, float angle, float offset, float thicknessOffset);
    }
}
