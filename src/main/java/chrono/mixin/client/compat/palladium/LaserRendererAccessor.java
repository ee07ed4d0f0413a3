package chrono.mixin.client.compat.palladium;

import chrono.compat.ShaderPackCompat;
import chrono.entity.util.MaltruantFactionHelper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.threetag.palladium.client.renderer.DynamicColor;
import net.threetag.palladium.client.renderer.LaserRenderer;
import net.threetag.palladium.client.renderer.PalladiumRenderTypes;
import net.threetag.palladium.util.context.DataContext;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the Chronosapien laser as a stack of cylinders from a translucent outer
 * layer to an opaque, mostly white core, with rings travelling along the beam
 * and drifting sparks.
 * <p>
 * Visual modes: <b>Normal</b>, <b>Boosted</b> (wider, more saturated, faster rings
 * and denser sparks) and <b>FreezeRed</b> (no global saturation boost).
 */
@Pseudo
@Mixin(value = LaserRenderer.class, remap = false)
public abstract class LaserRendererAccessor {

	/**
	 * All three flags start false, so a laser draws as Palladium's own until
	 * chrono$setForChronosapien(true) is called.
	 */
	@Unique private boolean chrono$forChronosapien = false;
	@Unique private boolean chrono$boostedChronosapien = false;
	@Unique private boolean chrono$freezeRedChronosapien = false;

	@Shadow private DynamicColor glowColor;
	@Shadow private DynamicColor coreColor;
	@Shadow private Vector2f size;
	@Shadow private float length;
	@Shadow private float opacityAndSizeModifier;
	@Shadow private boolean normalTransparency;
	@Shadow private float rotation;
	@Shadow private float rotationSpeed;

	/**
	 * Each cylinder side emits 16 quads, and a capped cylinder emits 16 more.
	 */
	@Unique private static final int CHRONO$CYLINDER_SEGMENTS = 16;
	/**
	 * Each ring sub-band emits 24 segments of three quads each, 288 vertices per band.
	 */
	@Unique private static final int CHRONO$RING_SEGMENTS = 24;

	/** Number of spark slots per block of beam length. */
	@Unique private static final float CHRONO$SPARKS_PER_BLOCK = 3.2F;
	/**
	 * Boosted density is 3.2 * 4.8 = 15.36 slots per block.
	 */
	@Unique private static final float CHRONO$BOOSTED_SPARK_MULT = 4.8F;
	/** Spark overall cap independent of length. */
	@Unique private static final int CHRONO$SPARK_SLOT_CAP = 192;
	/**
	 * The cap bounds vertex output at 192 * 24 vertices per pass in normal mode, and 768 * 24 when
	 * boosted.
	 */
	@Unique private static final int CHRONO$BOOSTED_SPARK_SLOT_CAP = 768;
	/** Minimum spark slot count even for very short beams. */
	@Unique private static final int CHRONO$SPARK_SLOT_MIN = 14;
	@Unique private static final int CHRONO$BOOSTED_SPARK_SLOT_MIN = 64;
	/** Effective lifetime of a single spark cycle in client ticks. */
	@Unique private static final float CHRONO$SPARK_LIFETIME_TICKS = 14.0F;
	/** Spark box half-size in blocks. */
	@Unique private static final float CHRONO$SPARK_HALF_SIZE = 0.028F;
	/**
	 * Boosted sparks are up to 0.028 * 1.35 * 1.25, about 0.047 blocks, in half-size.
	 */
	@Unique private static final float CHRONO$BOOSTED_SPARK_SIZE_MULT = 1.25F;
	/** Spark spawn radius range as fractions of outer beam radius. */
	@Unique private static final float CHRONO$SPARK_SPAWN_RADIUS_INNER = 0.35F;
	/**
	 * Must stay above CHRONO$SPARK_SPAWN_RADIUS_INNER, or the spawn band width becomes negative.
	 */
	@Unique private static final float CHRONO$SPARK_SPAWN_RADIUS_OUTER = 0.95F;
	/**
	 * How much each spark drifts OUTWARD between spawn and death (multiplier on
	 * the outer beam radius).
	 */
	@Unique private static final float CHRONO$SPARK_OUTWARD_DRIFT_MULT = 1.30F;
	/**
	 * Multiplies the normal drift rather than replacing it.
	 */
	@Unique private static final float CHRONO$BOOSTED_SPARK_OUTWARD_DRIFT_MULT = 1.45F;
	/** Sparks travel BACKWARD along the beam (negative Y) as they fade. */
	@Unique private static final float CHRONO$SPARK_AXIAL_DRIFT_BLOCKS = -1.20F;
	/**
	 * At 1.0 the alpha curve passes through unchanged.
	 */
	@Unique private static final float CHRONO$SPARK_PEAK_ALPHA = 1.0F;

	/** Marks this laser as the Chronosapien beam; the render injection does nothing otherwise. */
	public void chrono$setForChronosapien(boolean v) {
		this.chrono$forChronosapien = v;
	}

	public boolean chrono$isForChronosapien() {
		return this.chrono$forChronosapien;
	}

	/** When true, the beam is wider and more saturated, with faster rings and denser sparks. */
	public void chrono$setBoostedChronosapien(boolean v) {
		this.chrono$boostedChronosapien = v;
	}

	public boolean chrono$isBoostedChronosapien() {
		return this.chrono$boostedChronosapien;
	}

	/** When true, the global saturation boost is not applied to the glow color. */
	public void chrono$setFreezeRedChronosapien(boolean v) {
		this.chrono$freezeRedChronosapien = v;
	}

	public boolean chrono$isFreezeRedChronosapien() {
		return this.chrono$freezeRedChronosapien;
	}

	/**
	 * Multi-layer cylinder stack, from outermost to innermost, as fractions of the
	 * outer radius. The last layer is the core.
	 */
	@Unique private static final float[] CHRONO$LAYER_RADIUS_RATIOS = {1.0F, 0.84F, 0.66F, 0.46F};
	/** Core radius multiplier when the glow color is red-dominant. */
	@Unique private static final float CHRONO$CORE_RADIUS_MULT_RED = 1.30F;

	/** Alpha for each layer (edge to center). */
	@Unique private static final float[] CHRONO$LAYER_ALPHAS = {0.40F, 0.60F, 0.80F, 1.0F};

	/**
	 * Per-layer white blend factor for the non-core layers: 0 = pure glow color,
	 * 1 = pure white.
	 */
	@Unique private static final float[] CHRONO$LAYER_WHITE_LERP = {0.0F, 0.18F, 0.4F};
	/** White blend factor of the core layer. */
	@Unique private static final float CHRONO$CORE_WHITE_LERP = 0.75F;
	/** Index of the last stack layer, which is drawn as the core. */
	@Unique private static final int CHRONO$WHITE_LAYER_INDEX = CHRONO$LAYER_RADIUS_RATIOS.length - 1;

	/**
	 * Edges of the ring sub-bands as fractions of the outer radius, outermost
	 * first; sub-band s spans entries s and s + 1.
	 */
	@Unique private static final float[] CHRONO$RING_SUB_RADII = {1.16F, 1.08F, 1.02F, 0.98F};
	/** Half of each ring's thickness along the beam, in blocks. */
	@Unique private static final float CHRONO$RING_HALF_THICKNESS = 0.05F;
	/** Rings climb this many blocks per client tick. */
	@Unique private static final float CHRONO$RING_SPEED_BLOCKS_PER_TICK = 0.20F;
	/** Boosted rings climb faster. */
	@Unique private static final float CHRONO$BOOSTED_RING_SPEED_MULT = 3.0F;
	/**
	 * Skipped in freezeRed mode.
	 */
	@Unique private static final float CHRONO$GLOBAL_COLOR_SATURATION_MULT = 1.10F;
	/**
	 * Applied after the global boost, in boosted mode only.
	 */
	@Unique private static final float CHRONO$BOOSTED_COLOR_SATURATION_MULT = 1.45F;
	/**
	 * Vertical spacing between adjacent rings in blocks. The time interval between
	 * spawns is derived per-frame from this and the ring speed.
	 */
	@Unique private static final float CHRONO$RING_SPACING_BLOCKS = 3.60F;
	/** Derived: effective spawn interval in client ticks = spacing / speed. */
	@Unique private static final float CHRONO$RING_SPAWN_INTERVAL_TICKS =
			CHRONO$RING_SPACING_BLOCKS / CHRONO$RING_SPEED_BLOCKS_PER_TICK;
	/** Flat ring opacity. No fade. */
	@Unique private static final float CHRONO$RING_ALPHA = 0.70F;
	/**
	 * Per-sub-band white blend factor, outermost first: the outer band is close
	 * to the glow color, the inner band is mostly white.
	 */
	@Unique private static final float[] CHRONO$RING_WHITE_LERPS = {0.05F, 0.40F, 0.75F};

	/** Global scale on the laser's outer cylinder radius. */
	@Unique private static final float CHRONO$GLOBAL_RADIUS_SCALE = 2.75F;
	/** Extra scale on top of the global when {@link #chrono$boostedChronosapien} is set. */
	@Unique private static final float CHRONO$BOOSTED_RADIUS_MULT = 1.08F;
	/** Amplitude multiplier applied to the procedural jitter when boosted. */
	@Unique private static final float CHRONO$BOOSTED_WAVE_MULT = 1.25F;

	/**
	 * Procedural jitter on layer radii. Two summed sine components per layer at
	 * different frequencies; per-layer phase offsets keep the layer edges from
	 * moving in step.
	 */
	@Unique private static final float CHRONO$CORE_JITTER_FREQ  = 2.6F;
	/**
	 * Must keep the same sum of weights as the 0.6 / 0.4 split used with these values.
	 */
	@Unique private static final float CHRONO$CORE_JITTER_FREQ2 = 4.0F;
	/**
	 * Also scaled by waveMult, giving ±0.16 normally and ±0.20 when boosted.
	 */
	@Unique private static final float CHRONO$CORE_JITTER_AMP   = 0.16F;
	/**
	 * Used for every non-core layer, each with its own phase offsets.
	 */
	@Unique private static final float CHRONO$GREEN_JITTER_FREQ  = 2.2F;
	@Unique private static final float CHRONO$GREEN_JITTER_FREQ2 = 3.5F;
	/**
	 * Gives radius variation of ±0.14 normally and ±0.175 when boosted.
	 */
	@Unique private static final float CHRONO$GREEN_JITTER_AMP   = 0.14F;

	/** Packed lightmap value used for every beam vertex (sky light 240, block light 0). */
	@Unique private static final int CHRONO$FULL_BRIGHT = 0x00F00000;
	@Unique private static final ResourceLocation CHRONO$WHITE_TEXTURE =
			new ResourceLocation("minecraft", "textures/misc/white.png");
	/**
	 * The Color(int) constructor reads only the low 24 bits, so this color is fully opaque.
	 */
	@Unique private static final Color CHRONO$DEFAULT_GLOW_COLOR = new Color(0x00B3FF40);

	/**
	 * Replaces Palladium's laser rendering for Chronosapien beams and cancels the
	 * original render call.
	 */
	@Inject(method = "render", at = @At("HEAD"), cancellable = true)
	private void chrono$drawCylinderBeam(DataContext ctx, PoseStack poseStack, MultiBufferSource bufferSource, int tickCount, float partialTick, CallbackInfo ci) {
		// Only Chronosapien beams are drawn here.
		if (!this.chrono$forChronosapien) return;

		// Cancelling here stops Palladium's own renderer from drawing a Chronosapien beam that has
		// no size or length.
		if (this.size == null || this.length <= 0) {
			ci.cancel();
			return;
		}

		Color glow = this.chrono$resolveChronosapienGlow(ctx);
		float alphaMOD = this.opacityAndSizeModifier;
		// opacityAndSizeModifier scales the radius, so a modifier of 0 drops the beam through the
		// check below.
		float tipRadius = this.size.x * alphaMOD;
		float len = this.length;
		if (tipRadius <= 0.0001F || len <= 0.0001F) {
			ci.cancel();
			return;
		}

		VertexConsumer consumer = bufferSource.m_6299_(this.normalTransparency
				? PalladiumRenderTypes.LASER_NORMAL_TRANSPARENCY
				: PalladiumRenderTypes.LASER);

		// Vertices are transformed by the current pose matrix, so the beam's y axis follows
		// whatever transform the caller set up.
		Matrix4f matrix = poseStack.m_85850_().m_252922_();
		final boolean boosted = chrono$boostedChronosapien;    // intense
		final boolean freezeRed = chrono$freezeRedChronosapien; // red

		// In intense mode the radius jitter is amplified; in normal/red the
		// multiplier is unity.
		final float waveMult = boosted ? CHRONO$BOOSTED_WAVE_MULT : 1.0F;

		// Outer radius of the layer stack. Boosted mode widens the whole beam.
		final float baseRadius = (tipRadius * 0.5F) * CHRONO$GLOBAL_RADIUS_SCALE
				* (boosted ? CHRONO$BOOSTED_RADIUS_MULT : 1.0F);

		// ---- 0. Effective colors propagated through the layer/ring pipeline ----
		// Every mode except red gets a global saturation boost; boosted mode gets
		// an additional one.
		if (!freezeRed) {
			// Saturation runs before gr/gg/gb are read, so the red-family test, layer colors, ring
			// colors and spark colors all use the saturated glow.
			glow = chrono$saturateColor(glow, CHRONO$GLOBAL_COLOR_SATURATION_MULT);
		}
		if (boosted) {
			// In boosted mode, unless freezeRed is set, the glow is saturated twice: first by
			// 1.10, then by 1.45.
			glow = chrono$saturateColor(glow, CHRONO$BOOSTED_COLOR_SATURATION_MULT);
		}

		// ---- 1. Stacked cylinders ----
		float jt = tickCount + partialTick;
		// Core radius pulses with the sum of two sines at different frequencies.
		float coreJitter = 1.0F
				+ CHRONO$CORE_JITTER_AMP * waveMult * 0.6F * (float) Math.sin(jt * CHRONO$CORE_JITTER_FREQ)
				+ CHRONO$CORE_JITTER_AMP * waveMult * 0.4F
						* (float) Math.sin(jt * CHRONO$CORE_JITTER_FREQ2 + 1.7F);

		int gr = glow.getRed();
		int gg = glow.getGreen();
		int gb = glow.getBlue();
		// Red family: red channel dominant over green and blue.
		boolean redFamily = gr > gg && gr > gb;

		// Layers are emitted outermost first. CHRONO$LAYER_WHITE_LERP has one fewer entry than the
		// radius table, because the core uses its own blend.
		for (int i = 0; i < CHRONO$LAYER_RADIUS_RATIOS.length; i++) {
			float r = baseRadius * CHRONO$LAYER_RADIUS_RATIOS[i];
			// For 0.40, 0.60, 0.80 and 1.0 this gives 102, 153, 204 and 255.
			int ai = Math.round(CHRONO$LAYER_ALPHAS[i] * 255.0F);

			if (i == CHRONO$WHITE_LAYER_INDEX) {
				// Core: mostly white with a quarter of the glow color; red-family
				// glows get a wider core.
				int coreR = Math.round(gr * 0.25F + 255.0F * 0.75F);
				int coreG = Math.round(gg * 0.25F + 255.0F * 0.75F);
				int coreB = Math.round(gb * 0.25F + 255.0F * 0.75F);
				float coreRadius = r * coreJitter;
				if (redFamily) {
					coreRadius *= CHRONO$CORE_RADIUS_MULT_RED;
				}
				// Only the core gets end caps. The translucent outer layers stay open-ended tubes.
				chrono$emitCylinderY(consumer, matrix, len,
						coreRadius, coreR, coreG, coreB, ai, true);
			} else {
				// Inner layers pulse at their own frequencies with per-layer
				// phase offsets so they never move in step with the core.
				float phaseA = i * 1.7F;
				float phaseB = i * 2.3F + 0.9F;
				float jitter = 1.0F
						+ CHRONO$GREEN_JITTER_AMP * waveMult * 0.6F
								* (float) Math.sin(jt * CHRONO$GREEN_JITTER_FREQ + phaseA)
						+ CHRONO$GREEN_JITTER_AMP * waveMult * 0.4F
								* (float) Math.sin(jt * CHRONO$GREEN_JITTER_FREQ2 + phaseB);
				float wl = CHRONO$LAYER_WHITE_LERP[i];
				// With wl 0.4, a channel of 0 becomes 102. Layer 0 uses wl 0, so it keeps the glow
				// color exactly.
				int lr = Math.round(gr * (1.0F - wl) + 255.0F * wl);
				int lg = Math.round(gg * (1.0F - wl) + 255.0F * wl);
				int lb = Math.round(gb * (1.0F - wl) + 255.0F * wl);
				chrono$emitCylinderY(consumer, matrix, len,
						r * jitter, lr, lg, lb, ai, false);
			}
		}

		// ---- 1b. Rings travelling along the beam ----
		// Each ring is split into radial sub-bands blended from the glow color
		// toward white. Boosted rings move faster.
		float ringSpeed = CHRONO$RING_SPEED_BLOCKS_PER_TICK * (boosted ? CHRONO$BOOSTED_RING_SPEED_MULT : 1.0F);
		// Recomputed from the mode's speed, so boosted rings keep the same 3.6-block spacing
		// rather than the spawn interval in CHRONO$RING_SPAWN_INTERVAL_TICKS.
		float ringSpawnIntervalTicks = CHRONO$RING_SPACING_BLOCKS / ringSpeed;
		float ringLifetime = len / ringSpeed;
		// The number of ring slots that fit on the beam, never fewer than one. Normal mode with
		// len 10 gives an interval of 3.6 / 0.2 = 18 ticks and a lifetime of 10 / 0.2 = 50 ticks,
		// so floor(50 / 18) + 1 = 3 rings. Boosted mode gives an interval of 6 ticks and a
		// lifetime of about 16.7 ticks, which is also 3 rings.
		int liveRings = Math.max(1, (int) Math.floor(ringLifetime / ringSpawnIntervalTicks) + 1);
		float continuousTime = tickCount + partialTick;
		// Java's % keeps the sign of the dividend, so adding the interval and taking the remainder
		// again keeps phase in [0, interval) even for a negative time.
		float phase = ((continuousTime % ringSpawnIntervalTicks) + ringSpawnIntervalTicks) % ringSpawnIntervalTicks;

		int ringAlphaByte = Math.round(CHRONO$RING_ALPHA * 255.0F);

		// Precompute per-sub-band colors once per frame.
		final int subBandCount = CHRONO$RING_WHITE_LERPS.length;
		// Ring colors do not depend on the ring's position, so they are computed once and shared
		// by both passes.
		int[] subR = new int[subBandCount];
		int[] subG = new int[subBandCount];
		int[] subB = new int[subBandCount];
		for (int s = 0; s < subBandCount; s++) {
			float wl = CHRONO$RING_WHITE_LERPS[s];
			subR[s] = Math.round(gr * (1.0F - wl) + 255.0F * wl);
			subG[s] = Math.round(gg * (1.0F - wl) + 255.0F * wl);
			subB[s] = Math.round(gb * (1.0F - wl) + 255.0F * wl);
		}

		for (int i = 0; i < liveRings; i++) {
			// Ring i is the i-th oldest, exactly one interval behind the next. As phase wraps to
			// 0, each ring takes over the position of the one ahead of it, so the pattern scrolls
			// without popping.
			float age = phase + i * ringSpawnIntervalTicks;
			// Slots past the lifetime would lie beyond the beam tip, so they are skipped rather
			// than drawn.
			if (age >= ringLifetime) continue;
			float y = age * ringSpeed;
			// A defensive bound: age below the lifetime already keeps y within [0, len].
			if (y < 0.0F || y > len) continue;

			for (int s = 0; s < subBandCount; s++) {
				float subOuter = baseRadius * CHRONO$RING_SUB_RADII[s];
				// Reads s + 1, so CHRONO$RING_SUB_RADII must hold exactly one more entry than
				// CHRONO$RING_WHITE_LERPS. Otherwise this index runs out of bounds.
				float subInner = baseRadius * CHRONO$RING_SUB_RADII[s + 1];
				chrono$emitRingY(consumer, matrix, y, subInner, subOuter,
						CHRONO$RING_HALF_THICKNESS, subR[s], subG[s], subB[s], ringAlphaByte);
			}
		}

		// ---- 1c. Sparks drifting outward and back along the beam ----
		chrono$emitSparks(consumer, matrix, len, baseRadius, jt, gr, gg, gb, boosted);

		// ---- 1d. Shader-pack passes ----
		// With a shader pack active, every beam element is also submitted through
		// the glowing render type; non-core layers are expanded by ~1%.
		if (ShaderPackCompat.isShaderPackActive()) {
			// This is a second buffer, drawn with the glowing render type on a white texture, on
			// top of the translucent pass above.
			VertexConsumer emissiveBuffer = bufferSource.m_6299_(PalladiumRenderTypes.getGlowing(CHRONO$WHITE_TEXTURE));

			for (int i = 0; i < CHRONO$LAYER_RADIUS_RATIOS.length; i++) {
				float r = baseRadius * CHRONO$LAYER_RADIUS_RATIOS[i];

				if (i == CHRONO$WHITE_LAYER_INDEX) {
					int coreR = Math.round(gr * 0.25F + 255.0F * 0.75F);
					int coreG = Math.round(gg * 0.25F + 255.0F * 0.75F);
					int coreB = Math.round(gb * 0.25F + 255.0F * 0.75F);
					float coreRadius = r * coreJitter;
					if (redFamily) {
						coreRadius *= CHRONO$CORE_RADIUS_MULT_RED;
					}
					// In this pass the core is drawn fully opaque instead of with its stack alpha.
					chrono$emitCylinderYEmissive(emissiveBuffer, matrix, len, coreRadius, coreR, coreG, coreB, 255, true);
				} else {
					float phaseA = i * 1.7F;
					float phaseB = i * 2.3F + 0.9F;
					float jitter = 1.0F
							+ CHRONO$GREEN_JITTER_AMP * waveMult * 0.6F
							        * (float) Math.sin(jt * CHRONO$GREEN_JITTER_FREQ + phaseA)
							+ CHRONO$GREEN_JITTER_AMP * waveMult * 0.4F
							        * (float) Math.sin(jt * CHRONO$GREEN_JITTER_FREQ2 + phaseB);
					float wl = CHRONO$LAYER_WHITE_LERP[i];
					int lr = Math.round(gr * (1.0F - wl) + 255.0F * wl);
					int lg = Math.round(gg * (1.0F - wl) + 255.0F * wl);
					int lb = Math.round(gb * (1.0F - wl) + 255.0F * wl);
					// In this pass the outer layer uses alpha 200 and the middle layers use 230,
					// in place of the stack alphas.
					int layerAlpha = i == 0 ? 200 : 230;
					// A 1.2% enlargement keeps these shells from sitting exactly on the first-pass
					// surfaces.
					float emissiveExpand = 1.012F;
					chrono$emitCylinderYEmissive(emissiveBuffer, matrix, len, r * jitter * emissiveExpand, lr, lg, lb, layerAlpha, false);
				}
			}

			// This must match the ring loop above so the emissive rings line up with the
			// translucent ones.
			for (int i = 0; i < liveRings; i++) {
				float age = phase + i * ringSpawnIntervalTicks;
				if (age >= ringLifetime) continue;
				float y = age * ringSpeed;
				if (y < 0.0F || y > len) continue;
				for (int s = 0; s < subBandCount; s++) {
					float subOuter = baseRadius * CHRONO$RING_SUB_RADII[s];
					float subInner = baseRadius * CHRONO$RING_SUB_RADII[s + 1];
					chrono$emitRingYEmissive(emissiveBuffer, matrix, y, subInner, subOuter,
							CHRONO$RING_HALF_THICKNESS, subR[s], subG[s], subB[s], ringAlphaByte);
				}
			}

			// Sparks get their own emissive pass too.
			chrono$emitSparksEmissive(emissiveBuffer, matrix, len, baseRadius, jt, gr, gg, gb, boosted);
		}

		// Cancelling always replaces Palladium's drawing for Chronosapien beams, whether or not a
		// shader pack is active.
		ci.cancel();
	}

	// ====================== sparks ======================

	/**
	 * Spawn a fixed pool of spark boxes distributed along the beam. Each slot
	 * repeats on a fixed cycle: every cycle it picks a new position (random y
	 * along beam, random angle around the axis) and drifts outward and along
	 * the axis for the rest of its lifetime. Motion is purely arithmetic.
	 *
	 * <p><b>Density scales with beam length.</b> The slot count is clamped into
	 * a fixed budget to bound vertex count regardless of length.</p>
	 *
	 * <p><b>Direction:</b> sparks travel BACKWARD along the beam (negative Y).</p>
	 */
	@Unique
	private static void chrono$emitSparks(VertexConsumer buffer, Matrix4f matrix,
	                                       float len, float baseRadius, float jt,
	                                       int gr, int gg, int gb,
	                                       boolean boosted) {
		if (len <= 0.0001F) return;
		final float life = CHRONO$SPARK_LIFETIME_TICKS;
		final float TAU = (float) (Math.PI * 2.0);
		final float sparksPerBlock = CHRONO$SPARKS_PER_BLOCK * (boosted ? CHRONO$BOOSTED_SPARK_MULT : 1.0F);
		// Slot count grows with length and is then clamped. Normal mode with len 10 gives ceil(32)
		// = 32 slots. Boosted mode gives ceil(10 * 15.36) = 154 slots. A 1-block normal beam is
		// raised to the minimum of 14.
		int slotCount = (int) Math.ceil(len * sparksPerBlock);
		int slotMin = boosted ? CHRONO$BOOSTED_SPARK_SLOT_MIN : CHRONO$SPARK_SLOT_MIN;
		int slotCap = boosted ? CHRONO$BOOSTED_SPARK_SLOT_CAP : CHRONO$SPARK_SLOT_CAP;
		if (slotCount < slotMin) slotCount = slotMin;
		if (slotCount > slotCap) slotCount = slotCap;

		final float innerRing = CHRONO$SPARK_SPAWN_RADIUS_INNER;
		// This is the width of the spawn band (0.60), not an outer radius. birthRadiusFrac
		// therefore spans 0.35 to 0.95.
		final float outerRing = CHRONO$SPARK_SPAWN_RADIUS_OUTER - CHRONO$SPARK_SPAWN_RADIUS_INNER;

		for (int slot = 0; slot < slotCount; slot++) {
			// Per-slot phase offset by golden ratio so slots are decorrelated
			// instead of popping in lockstep.
			float perSlotOffset = slot * 0.618034F * life;
			float t = jt + perSlotOffset;
			// t is never negative for normal tick counts, so floor and the subtraction below keep
			// ageNorm in [0, 1).
			int cycle = (int) Math.floor(t / life);
			float ageNorm = (t / life) - cycle;

			// Deterministic per-(slot, cycle) RNG — same result every render call.
			int seed = chrono$hash((slot * 73856093) ^ (cycle * 19349663));
			// Each 16-bit field maps to [0, 1] inclusive, so angle spans [0, TAU] and spawnY spans
			// [0, len].
			float angle = ((seed & 0xFFFF) / 65535.0F) * TAU;
			// The upper 16 bits pick the position along the beam, and the lower bits pick the
			// angle, so the two are independent.
			float spawnY = (((seed >>> 16) & 0xFFFF) / 65535.0F) * len;
			// Second hash for radius + size jitter so different slots look distinct.
			int seed2 = chrono$hash(seed * -1640531535);  // 0x9E3779B1 golden ratio
			// Gives a size factor from 0.75 to 1.35.
			float sizeJitter = 0.75F + ((seed2 & 0xFFFF) / 65535.0F) * 0.6F;
			float birthRadiusFrac = innerRing + (((seed2 >>> 16) & 0xFFFF) / 65535.0F) * outerRing;

			// Outward drift: spark moves from its spawn radius outward as it ages.
			float driftMult = CHRONO$SPARK_OUTWARD_DRIFT_MULT * (boosted ? CHRONO$BOOSTED_SPARK_OUTWARD_DRIFT_MULT : 1.0F);
			// At the end of life a spark can reach 0.95 + 1.30 = 2.25 times baseRadius in normal
			// mode. In boosted mode the drift is 1.30 * 1.45 = 1.885, for up to 2.835.
			float radialMult = birthRadiusFrac + driftMult * ageNorm;
			float radius = baseRadius * radialMult;

			// Backward axial drift along -Y as the spark ages.
			float yPos = spawnY + CHRONO$SPARK_AXIAL_DRIFT_BLOCKS * ageNorm;
			// Cull sparks that have drifted off the beam, with a small slack past
			// either end.
			float endSlack = 0.30F;
			// The 0.3-block slack lets a spark fade at the beam ends instead of vanishing the
			// instant it crosses them.
			if (yPos < -endSlack || yPos > len + endSlack) continue;

			float cx = radius * (float) Math.cos(angle);
			float cz = radius * (float) Math.sin(angle);

			float a = chrono$sparkAlphaCurve(ageNorm) * CHRONO$SPARK_PEAK_ALPHA;
			// The cubic tail approaches zero near the end of life, so near-invisible sparks are
			// skipped instead of emitting 24 vertices each.
			if (a <= 0.005F) continue;
			int alphaByte = Math.round(a * 255.0F);

			// The boosted size multiplier is applied after the per-spark jitter.
			float halfSize = CHRONO$SPARK_HALF_SIZE * sizeJitter * (boosted ? CHRONO$BOOSTED_SPARK_SIZE_MULT : 1.0F);
			chrono$emitSparkBox(buffer, matrix, cx, yPos, cz, halfSize,
					gr, gg, gb, alphaByte);
		}
	}

	/**
	 * Spark alpha curve: linear fade-in over the first 15% of the lifetime, full
	 * brightness until 45%, then a cubic tail-out. Zero outside (0, 1).
	 */
	@Unique
	private static float chrono$sparkAlphaCurve(float t) {
		// At t = 0.15 the ramp reaches 1, and at t = 0.45 the tail starts at 1, so the curve is
		// continuous. For example, t = 0.725 gives u = 0.5 and alpha 0.125.
		if (t <= 0.0F || t >= 1.0F) return 0.0F;
		// Quick fade-in over first 15% of life.
		if (t < 0.15F) return t / 0.15F;
		// Hold bright in the body of the lifetime.
		if (t < 0.45F) return 1.0F;
		// Cubic tail-out.
		float u = (t - 0.45F) / 0.55F;
		float inv = 1.0F - u;
		return inv * inv * inv;
	}

	@Unique
	private static Color chrono$saturateColor(Color color, float saturationMult) {
		// Only RGB is changed; the input alpha is passed through unchanged.
		float r = color.getRed() / 255.0F;
		float g = color.getGreen() / 255.0F;
		float b = color.getBlue() / 255.0F;

		// These are the Rec. 709 luminance weights. Scaling each channel's distance from luminance
		// raises saturation when the multiplier is above 1, and clamping keeps results in 0..1.
		float luminance = 0.2126F * r + 0.7152F * g + 0.0722F * b;
		r = chrono$clamp01(luminance + (r - luminance) * saturationMult);
		g = chrono$clamp01(luminance + (g - luminance) * saturationMult);
		b = chrono$clamp01(luminance + (b - luminance) * saturationMult);

		return new Color(
				Math.round(r * 255.0F),
				Math.round(g * 255.0F),
				Math.round(b * 255.0F),
				color.getAlpha()
		);
	}

	@Unique
	private Color chrono$resolveChronosapienGlow(DataContext ctx) {
		// The palette color itself is never returned. It only decides whether the default glow
		// replaces a missing or pure-white beam color.
		Color beamGlow = this.glowColor != null ? this.glowColor.getColor(ctx) : null;
		Color paletteGlow = chrono$resolveChronosapienPaletteGlow(ctx);

		// A non-white palette combined with a missing or pure-white beam glow selects the default
		// color.
		if (paletteGlow != null
				&& !chrono$isPureWhite(paletteGlow)
				&& (beamGlow == null || chrono$isPureWhite(beamGlow))) {
			return CHRONO$DEFAULT_GLOW_COLOR;
		}

		// Without a palette the beam's own glow is used, falling back to the default only when
		// glowColor is null.
		return beamGlow != null ? beamGlow : CHRONO$DEFAULT_GLOW_COLOR;
	}

	@Unique
	private static Color chrono$resolveChronosapienPaletteGlow(DataContext ctx) {
		if (ctx == null || ctx.getEntity() == null) {
			return null;
		}

		float[] paletteGlow = MaltruantFactionHelper.resolveChronosapienPaletteGlowColor(ctx.getEntity());
		// Fewer than three components cannot form RGB, so the palette is treated as absent.
		if (paletteGlow == null || paletteGlow.length < 3) {
			return null;
		}

		return new Color(
				chrono$colorComponentToInt(paletteGlow[0]),
				chrono$colorComponentToInt(paletteGlow[1]),
				chrono$colorComponentToInt(paletteGlow[2])
		);
	}

	@Unique
	private static int chrono$colorComponentToInt(float value) {
		// Out-of-range components are clamped first, so the Color constructor never receives a
		// value outside 0..255.
		return Math.round(chrono$clamp01(value) * 255.0F);
	}

	@Unique
	private static boolean chrono$isPureWhite(Color color) {
		// Alpha is ignored, so a translucent white still counts as white.
		return color.getRed() == 255 && color.getGreen() == 255 && color.getBlue() == 255;
	}

	@Unique
	private static float chrono$clamp01(float value) {
		if (value < 0.0F) return 0.0F;
		if (value > 1.0F) return 1.0F;
		return value;
	}

	/** Cheap deterministic 32-bit integer hash for per-slot RNG. */
	@Unique
	private static int chrono$hash(int x) {
		// The shift binds tighter than ^, so this is x ^ 0x3D ^ (x >>> 16).
		x = x ^ 0x3D ^ x >>> 16;
		x += x << 3;
		x ^= x >>> 4;
		// The int multiply wraps on overflow in Java, and the hash relies on that wrap to mix
		// bits.
		x *= 0x27D4EB2D;
		x ^= x >>> 15;
		return x;
	}

	// ====================== geometry helpers ======================

	@Unique
	private static void chrono$emitCylinderY(VertexConsumer buffer, Matrix4f matrix,
	                                          float length, float radius, int r, int g, int b, int a,
	                                          boolean withCaps) {
		final float TAU = (float) (Math.PI * 2.0);
		for (int i = 0; i < CHRONO$CYLINDER_SEGMENTS; i++) {
			float a0 = (i / (float) CHRONO$CYLINDER_SEGMENTS) * TAU;
			float a1 = ((i + 1) / (float) CHRONO$CYLINDER_SEGMENTS) * TAU;
			float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
			float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
			float x0 = radius * c0, z0 = radius * s0;
			float x1 = radius * c1, z1 = radius * s1;

			// Each side segment is one quad of four vertices running from y = 0 to y = length.
			chrono$vertex(buffer, matrix, x0, 0,      z0, r, g, b, a);
			chrono$vertex(buffer, matrix, x1, 0,      z1, r, g, b, a);
			chrono$vertex(buffer, matrix, x1, length, z1, r, g, b, a);
			chrono$vertex(buffer, matrix, x0, length, z0, r, g, b, a);
		}

		if (withCaps) {
			for (int i = 0; i < CHRONO$CYLINDER_SEGMENTS; i++) {
				float a0 = (i / (float) CHRONO$CYLINDER_SEGMENTS) * TAU;
				float a1 = ((i + 1) / (float) CHRONO$CYLINDER_SEGMENTS) * TAU;
				float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
				float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
				float x0 = radius * c0, z0 = radius * s0;
				float x1 = radius * c1, z1 = radius * s1;

				// Each cap segment is written as a quad with the center vertex repeated, so it
				// forms a triangle. The top cap lists its vertices in the opposite order from the
				// bottom cap.
				chrono$vertex(buffer, matrix, 0,      0, 0, r, g, b, a);
				chrono$vertex(buffer, matrix, x0,     0, z0, r, g, b, a);
				chrono$vertex(buffer, matrix, x1,     0, z1, r, g, b, a);
				chrono$vertex(buffer, matrix, 0,      0, 0, r, g, b, a);
				chrono$vertex(buffer, matrix, 0, length, 0, r, g, b, a);
				chrono$vertex(buffer, matrix, x1, length, z1, r, g, b, a);
				chrono$vertex(buffer, matrix, x0, length, z0, r, g, b, a);
				chrono$vertex(buffer, matrix, 0, length, 0, r, g, b, a);
			}
		}
	}

	/**
	 * Emit an annulus (disc with hole) at constant Y, with finite vertical
	 * thickness: a face at each end and the outer side band, all with the same
	 * color.
	 */
	@Unique
	private static void chrono$emitRingY(VertexConsumer buffer, Matrix4f matrix,
	                                      float yCenter, float innerR, float outerR, float halfThickness,
	                                      int r, int g, int b, int a) {
		float yNear = yCenter - halfThickness;
		float yFar  = yCenter + halfThickness;
		final float TAU = (float) (Math.PI * 2.0);
		for (int i = 0; i < CHRONO$RING_SEGMENTS; i++) {
			float a0 = (i / (float) CHRONO$RING_SEGMENTS) * TAU;
			float a1 = ((i + 1) / (float) CHRONO$RING_SEGMENTS) * TAU;
			float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
			float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);

			// Face at yNear.
			chrono$vertex(buffer, matrix, innerR * c0, yNear, innerR * s0, r, g, b, a);
			chrono$vertex(buffer, matrix, innerR * c1, yNear, innerR * s1, r, g, b, a);
			chrono$vertex(buffer, matrix, outerR * c1, yNear, outerR * s1, r, g, b, a);
			chrono$vertex(buffer, matrix, outerR * c0, yNear, outerR * s0, r, g, b, a);

			// Face at yFar (reverse winding).
			chrono$vertex(buffer, matrix, outerR * c0, yFar, outerR * s0, r, g, b, a);
			chrono$vertex(buffer, matrix, outerR * c1, yFar, outerR * s1, r, g, b, a);
			chrono$vertex(buffer, matrix, innerR * c1, yFar, innerR * s1, r, g, b, a);
			chrono$vertex(buffer, matrix, innerR * c0, yFar, innerR * s0, r, g, b, a);

			// Outer side band (faces away from beam axis).
			chrono$vertex(buffer, matrix, outerR * c0, yNear, outerR * s0, r, g, b, a);
			chrono$vertex(buffer, matrix, outerR * c1, yNear, outerR * s1, r, g, b, a);
			chrono$vertex(buffer, matrix, outerR * c1, yFar,  outerR * s1, r, g, b, a);
			chrono$vertex(buffer, matrix, outerR * c0, yFar,  outerR * s0, r, g, b, a);
		}
	}

	/** Small axis-aligned cube (six quads) at the given center. */
	@Unique
	private static void chrono$emitSparkBox(VertexConsumer buffer, Matrix4f matrix,
	                                         float cx, float cy, float cz, float h,
	                                         int r, int g, int b, int a) {
		float xMin = cx - h, xMax = cx + h;
		float yMin = cy - h, yMax = cy + h;
		float zMin = cz - h, zMax = cz + h;

		// -Y / +Y caps
		chrono$vertex(buffer, matrix, xMin, yMin, zMin, r, g, b, a);
		chrono$vertex(buffer, matrix, xMax, yMin, zMin, r, g, b, a);
		chrono$vertex(buffer, matrix, xMax, yMin, zMax, r, g, b, a);
		chrono$vertex(buffer, matrix, xMin, yMin, zMax, r, g, b, a);
		chrono$vertex(buffer, matrix, xMin, yMax, zMax, r, g, b, a);
		chrono$vertex(buffer, matrix, xMax, yMax, zMax, r, g, b, a);
		chrono$vertex(buffer, matrix, xMax, yMax, zMin, r, g, b, a);
		chrono$vertex(buffer, matrix, xMin, yMax, zMin, r, g, b, a);

		// -Z / +Z faces
		chrono$vertex(buffer, matrix, xMin, yMin, zMin, r, g, b, a);
		chrono$vertex(buffer, matrix, xMin, yMax, zMin, r, g, b, a);
		chrono$vertex(buffer, matrix, xMax, yMax, zMin, r, g, b, a);
		chrono$vertex(buffer, matrix, xMax, yMin, zMin, r, g, b, a);
		chrono$vertex(buffer, matrix, xMin, yMin, zMax, r, g, b, a);
		chrono$vertex(buffer, matrix, xMax, yMin, zMax, r, g, b, a);
		chrono$vertex(buffer, matrix, xMax, yMax, zMax, r, g, b, a);
		chrono$vertex(buffer, matrix, xMin, yMax, zMax, r, g, b, a);

		// -X / +X faces
		chrono$vertex(buffer, matrix, xMin, yMin, zMin, r, g, b, a);
		chrono$vertex(buffer, matrix, xMin, yMin, zMax, r, g, b, a);
		chrono$vertex(buffer, matrix, xMin, yMax, zMax, r, g, b, a);
		chrono$vertex(buffer, matrix, xMin, yMax, zMin, r, g, b, a);
		chrono$vertex(buffer, matrix, xMax, yMin, zMin, r, g, b, a);
		chrono$vertex(buffer, matrix, xMax, yMax, zMin, r, g, b, a);
		chrono$vertex(buffer, matrix, xMax, yMax, zMax, r, g, b, a);
		chrono$vertex(buffer, matrix, xMax, yMin, zMax, r, g, b, a);
	}

	/**
	 * Emit one beam vertex with the fixed lightmap value and no overlay.
	 * Alpha passed as 0..255.
	 */
	@Unique
	private static void chrono$vertex(VertexConsumer buffer, Matrix4f matrix,
	                                   float x, float y, float z, int r, int g, int b, int a) {
		// Every vertex is given the fixed full-bright lightmap, so the beam's brightness ignores
		// world lighting.
		buffer.m_252986_(matrix, x, y, z)
				.m_6122_(r, g, b, a)
				.m_85969_(CHRONO$FULL_BRIGHT)
				.m_5752_();
	}

	// ====================== emissive helpers (shader-pack pass) ======================

	/**
	 * Same as {@link #chrono$vertex} but also writes the texture coordinates,
	 * overlay and up-facing normal the glowing render type expects.
	 */
	@Unique
	private static void chrono$vertexEmissive(VertexConsumer buffer, Matrix4f matrix,
	                                          float x, float y, float z,
	                                          int r, int g, int b, int a) {
		// Elements are written in the order position, color, texture coordinates, overlay, light,
		// normal. The normal always points up, whatever the face orientation.
		buffer.m_252986_(matrix, x, y, z)
		      .m_6122_(r, g, b, a)
		      .m_7421_(0.0F, 0.0F)
		      .m_86008_(OverlayTexture.f_118083_)
		      .m_85969_(CHRONO$FULL_BRIGHT)
		      .m_5601_(0.0F, 1.0F, 0.0F)
		      .m_5752_();
	}

	/** Mirror of {@link #chrono$emitCylinderY} for the emissive twin pass. */
	@Unique
	private static void chrono$emitCylinderYEmissive(VertexConsumer buffer, Matrix4f matrix,
	                                                 float length, float radius,
	                                                 int r, int g, int b, int a, boolean withCaps) {
		final float TAU = (float) (Math.PI * 2.0);
		for (int i = 0; i < CHRONO$CYLINDER_SEGMENTS; i++) {
			float a0 = (i / (float) CHRONO$CYLINDER_SEGMENTS) * TAU;
			float a1 = ((i + 1) / (float) CHRONO$CYLINDER_SEGMENTS) * TAU;
			float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
			float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
			float x0 = radius * c0, z0 = radius * s0;
			float x1 = radius * c1, z1 = radius * s1;

			chrono$vertexEmissive(buffer, matrix, x0, 0,      z0, r, g, b, a);
			chrono$vertexEmissive(buffer, matrix, x1, 0,      z1, r, g, b, a);
			chrono$vertexEmissive(buffer, matrix, x1, length, z1, r, g, b, a);
			chrono$vertexEmissive(buffer, matrix, x0, length, z0, r, g, b, a);
		}
		if (withCaps) {
			for (int i = 0; i < CHRONO$CYLINDER_SEGMENTS; i++) {
				float a0 = (i / (float) CHRONO$CYLINDER_SEGMENTS) * TAU;
				float a1 = ((i + 1) / (float) CHRONO$CYLINDER_SEGMENTS) * TAU;
				float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
				float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
				float x0 = radius * c0, z0 = radius * s0;
				float x1 = radius * c1, z1 = radius * s1;

				chrono$vertexEmissive(buffer, matrix, 0,      0, 0, r, g, b, a);
				chrono$vertexEmissive(buffer, matrix, x0,     0, z0, r, g, b, a);
				chrono$vertexEmissive(buffer, matrix, x1,     0, z1, r, g, b, a);
				chrono$vertexEmissive(buffer, matrix, 0,      0, 0, r, g, b, a);
				chrono$vertexEmissive(buffer, matrix, 0, length, 0, r, g, b, a);
				chrono$vertexEmissive(buffer, matrix, x1, length, z1, r, g, b, a);
				chrono$vertexEmissive(buffer, matrix, x0, length, z0, r, g, b, a);
				chrono$vertexEmissive(buffer, matrix, 0, length, 0, r, g, b, a);
			}
		}
	}

	/** Mirror of {@link #chrono$emitRingY} for the emissive twin pass. */
	@Unique
	private static void chrono$emitRingYEmissive(VertexConsumer buffer, Matrix4f matrix,
	                                             float yCenter, float innerR, float outerR, float halfThickness,
	                                             int r, int g, int b, int a) {
		float yNear = yCenter - halfThickness;
		float yFar  = yCenter + halfThickness;
		final float TAU = (float) (Math.PI * 2.0);
		for (int i = 0; i < CHRONO$RING_SEGMENTS; i++) {
			float a0 = (i / (float) CHRONO$RING_SEGMENTS) * TAU;
			float a1 = ((i + 1) / (float) CHRONO$RING_SEGMENTS) * TAU;
			float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
			float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);

			chrono$vertexEmissive(buffer, matrix, innerR * c0, yNear, innerR * s0, r, g, b, a);
			chrono$vertexEmissive(buffer, matrix, innerR * c1, yNear, innerR * s1, r, g, b, a);
			chrono$vertexEmissive(buffer, matrix, outerR * c1, yNear, outerR * s1, r, g, b, a);
			chrono$vertexEmissive(buffer, matrix, outerR * c0, yNear, outerR * s0, r, g, b, a);

			chrono$vertexEmissive(buffer, matrix, outerR * c0, yFar, outerR * s0, r, g, b, a);
			chrono$vertexEmissive(buffer, matrix, outerR * c1, yFar, outerR * s1, r, g, b, a);
			chrono$vertexEmissive(buffer, matrix, innerR * c1, yFar, innerR * s1, r, g, b, a);
			chrono$vertexEmissive(buffer, matrix, innerR * c0, yFar, innerR * s0, r, g, b, a);

			chrono$vertexEmissive(buffer, matrix, outerR * c0, yNear, outerR * s0, r, g, b, a);
			chrono$vertexEmissive(buffer, matrix, outerR * c1, yNear, outerR * s1, r, g, b, a);
			chrono$vertexEmissive(buffer, matrix, outerR * c1, yFar,  outerR * s1, r, g, b, a);
			chrono$vertexEmissive(buffer, matrix, outerR * c0, yFar,  outerR * s0, r, g, b, a);
		}
	}

	/** Mirror of {@link #chrono$emitSparkBox} for the emissive twin pass. */
	@Unique
	private static void chrono$emitSparkBoxEmissive(VertexConsumer buffer, Matrix4f matrix,
	                                                float cx, float cy, float cz, float h,
	                                                int r, int g, int b, int a) {
		float xMin = cx - h, xMax = cx + h;
		float yMin = cy - h, yMax = cy + h;
		float zMin = cz - h, zMax = cz + h;

		chrono$vertexEmissive(buffer, matrix, xMin, yMin, zMin, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMax, yMin, zMin, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMax, yMin, zMax, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMin, yMin, zMax, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMin, yMax, zMax, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMax, yMax, zMax, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMax, yMax, zMin, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMin, yMax, zMin, r, g, b, a);

		chrono$vertexEmissive(buffer, matrix, xMin, yMin, zMin, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMin, yMax, zMin, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMax, yMax, zMin, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMax, yMin, zMin, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMin, yMin, zMax, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMax, yMin, zMax, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMax, yMax, zMax, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMin, yMax, zMax, r, g, b, a);

		chrono$vertexEmissive(buffer, matrix, xMin, yMin, zMin, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMin, yMin, zMax, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMin, yMax, zMax, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMin, yMax, zMin, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMax, yMin, zMin, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMax, yMax, zMin, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMax, yMax, zMax, r, g, b, a);
		chrono$vertexEmissive(buffer, matrix, xMax, yMin, zMax, r, g, b, a);
	}

	/**
	 * Emissive twin of {@link #chrono$emitSparks}: same slot/RNG, but draws
	 * opaque white boxes through {@link #chrono$emitSparkBoxEmissive}.
	 */
	@Unique
	private static void chrono$emitSparksEmissive(VertexConsumer buffer, Matrix4f matrix,
	                                              float len, float baseRadius, float jt,
	                                              int gr, int gg, int gb,
	                                              boolean boosted) {
		if (len <= 0.0001F) return;
		final float life = CHRONO$SPARK_LIFETIME_TICKS;
		final float TAU = (float) (Math.PI * 2.0);
		final float sparksPerBlock = CHRONO$SPARKS_PER_BLOCK * (boosted ? CHRONO$BOOSTED_SPARK_MULT : 1.0F);
		int slotCount = (int) Math.ceil(len * sparksPerBlock);
		int slotMin = boosted ? CHRONO$BOOSTED_SPARK_SLOT_MIN : CHRONO$SPARK_SLOT_MIN;
		int slotCap = boosted ? CHRONO$BOOSTED_SPARK_SLOT_CAP : CHRONO$SPARK_SLOT_CAP;
		if (slotCount < slotMin) slotCount = slotMin;
		if (slotCount > slotCap) slotCount = slotCap;

		final float innerRing = CHRONO$SPARK_SPAWN_RADIUS_INNER;
		final float outerRing = CHRONO$SPARK_SPAWN_RADIUS_OUTER - CHRONO$SPARK_SPAWN_RADIUS_INNER;

		for (int slot = 0; slot < slotCount; slot++) {
			float perSlotOffset = slot * 0.618034F * life;
			float t = jt + perSlotOffset;
			int cycle = (int) Math.floor(t / life);
			float ageNorm = (t / life) - cycle;

			// Uses the same slot, cycle and hash as chrono$emitSparks, so each emissive box sits
			// on its translucent twin. Any change to one method must be repeated in the other.
			int seed = chrono$hash((slot * 73856093) ^ (cycle * 19349663));
			float angle = ((seed & 0xFFFF) / 65535.0F) * TAU;
			float spawnY = (((seed >>> 16) & 0xFFFF) / 65535.0F) * len;
			int seed2 = chrono$hash(seed * -1640531535);
			float sizeJitter = 0.75F + ((seed2 & 0xFFFF) / 65535.0F) * 0.6F;
			float birthRadiusFrac = innerRing + (((seed2 >>> 16) & 0xFFFF) / 65535.0F) * outerRing;

			float driftMult = CHRONO$SPARK_OUTWARD_DRIFT_MULT * (boosted ? CHRONO$BOOSTED_SPARK_OUTWARD_DRIFT_MULT : 1.0F);
			float radialMult = birthRadiusFrac + driftMult * ageNorm;
			float radius = baseRadius * radialMult;
			float yPos = spawnY + CHRONO$SPARK_AXIAL_DRIFT_BLOCKS * ageNorm;
			float endSlack = 0.30F;
			if (yPos < -endSlack || yPos > len + endSlack) continue;

			float cx = radius * (float) Math.cos(angle);
			float cz = radius * (float) Math.sin(angle);

			float a = chrono$sparkAlphaCurve(ageNorm) * CHRONO$SPARK_PEAK_ALPHA;
			if (a <= 0.005F) continue;
			// The alpha curve only decides visibility here; emissive sparks are opaque.
			int alphaByte = 255;

			float halfSize = CHRONO$SPARK_HALF_SIZE * sizeJitter * (boosted ? CHRONO$BOOSTED_SPARK_SIZE_MULT : 1.0F);
			// These boxes are always white, whatever the glow color.
			chrono$emitSparkBoxEmissive(buffer, matrix, cx, yPos, cz, halfSize, 255, 255, 255, alphaByte);
		}
	}
}
