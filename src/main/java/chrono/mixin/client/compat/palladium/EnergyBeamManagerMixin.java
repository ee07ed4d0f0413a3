/*
 * Tags Chronosapien laser beams after Palladium reloads its beam configs, so they can be rendered
 * as cylinders. When `apply` returns, it walks `byName` and keeps the entries whose id path starts
 * with the Chronosapien prefix. For each beam whose renderer is a `LaserBeamRenderer`, it reaches
 * the inner `LaserRenderer` and calls three boolean setters. All the reflection handles are looked
 * up once, by `chrono$ensureReflection`, and kept in static fields. If that setup fails, every
 * handle is null and each later reload skips tagging.
 */
package chrono.mixin.client.compat.palladium;

import com.google.gson.JsonElement;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.threetag.palladium.client.energybeam.EnergyBeam;
import net.threetag.palladium.client.energybeam.EnergyBeamConfiguration;
import net.threetag.palladium.client.energybeam.EnergyBeamManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After Palladium rebuilds its energy beam config map, tags the inner
 * {@code LaserRenderer} of every Chronosapien laser beam through the
 * {@code chrono$*} setters, so it can be rendered as a cylinder.
 */
@Pseudo
@Mixin(value = EnergyBeamManager.class, remap = false)
public abstract class EnergyBeamManagerMixin {

    @Unique
    private static final Logger CHRONO$LOG = LoggerFactory.getLogger("Chrono/BeamSwap");

    /** Path prefix of the beam configs treated as Chronosapien beams. */
    @Unique
    private static final String CHRONO$ID_PREFIX = "chronosapien_beam";

    /** Path of the boosted variant; sets the boosted flag on the inner renderer. */
    @Unique
    private static final String CHRONO$BOOSTED_ID = "chronosapien_beam_boosted";

    /** Path of the freeze-red variant; sets the freeze-red flag on the inner renderer. */
    @Unique
    private static final String CHRONO$FREEZE_RED_ID = "chronosapien_beam_freeze_red";

    /**
     * Cached reflection handles, shared by every reload. Setup either fills all six or leaves all
     * six null.
     */
    @Unique private static Field chrono$beamsField;
    @Unique private static Field chrono$rendererField;
    @Unique private static Field chrono$laserRendererField;
    @Unique private static Method chrono$setForChronosapienMethod;
    @Unique private static Method chrono$setBoostedChronosapienMethod;
    @Unique private static Method chrono$setFreezeRedChronosapienMethod;
    /**
     * This flag is set before any lookup is tried, so a failed setup is never retried on later
     * reloads.
     */
    @Unique private static boolean chrono$reflectionInitialized = false;

    /**
     * The manager's configs by id. It is read at the return of `apply`, so it already holds the
     * entries built by this reload.
     */
    @Shadow @Final public Map<ResourceLocation, EnergyBeamConfiguration> byName;

    /**
     * The parameters mirror the signature of `apply` and are not used. Only the map rebuilt by the
     * reload matters.
     */
    @Inject(method = "apply", at = @At("RETURN"))
    private void chrono$tagChronosapienLasers(
            Map<ResourceLocation, JsonElement> jsonMap,
            ResourceManager resourceManager,
            ProfilerFiller profiler,
            CallbackInfo ci) {
        // With nothing loaded, the pass ends before the reflection setup is even triggered.
        if (byName == null || byName.isEmpty()) return;

        chrono$ensureReflection();
        // A null handle means the setup failed, and the setup nulls all six together. Checking
        // each one keeps any later `invoke` from hitting a null handle.
        if (chrono$beamsField == null || chrono$rendererField == null
                || chrono$laserRendererField == null || chrono$setForChronosapienMethod == null
                || chrono$setBoostedChronosapienMethod == null || chrono$setFreezeRedChronosapienMethod == null) {
            return;
        }

        int tagged = 0;
        for (Map.Entry<ResourceLocation, EnergyBeamConfiguration> entry : byName.entrySet()) {
            ResourceLocation id = entry.getKey();
            if (id == null) continue;
            String path = id.m_135815_();
            // The prefix test lets all three Chronosapien paths through, and it ignores the
            // namespace. For example, "chronosapien_beam_freeze_red" passes and "laser_beam" is
            // skipped.
            if (path == null || !path.startsWith(CHRONO$ID_PREFIX)) continue;

            EnergyBeamConfiguration cfg = entry.getValue();
            if (cfg == null) continue;

            // One try covers a whole config. A failure on one beam drops that config's remaining
            // beams, but later configs are still processed.
            try {
                @SuppressWarnings("unchecked")
                List<EnergyBeam> beams = (List<EnergyBeam>) chrono$beamsField.get(cfg);
                if (beams == null) continue;
                for (EnergyBeam beam : beams) {
                    if (beam == null) continue;
                    Object rendererObj = chrono$rendererField.get(beam);
                    if (rendererObj == null) continue;
                    // Only LaserBeamRenderer wrappers hold an inner LaserRenderer;
                    // matched by class name since the class is resolved at runtime.
                    if (!"net.threetag.palladium.client.energybeam.LaserBeamRenderer"
                            .equals(rendererObj.getClass().getName())) continue;
                    // The inner renderer field belongs to `LaserBeamRenderer`, so the class-name
                    // check above must run first or this `get` would throw.
                    Object laserRenderer = chrono$laserRendererField.get(rendererObj);
                    if (laserRenderer == null) continue;
                    // Every Chronosapien beam gets the base flag; the boosted and
                    // freeze-red flags are set only for their exact paths.
                    chrono$setForChronosapienMethod.invoke(laserRenderer, true);
                    // False is passed rather than skipped, which overwrites any earlier true on
                    // the same renderer. For example, "chronosapien_beam_boosted" gives (true,
                    // true, false) and plain "chronosapien_beam" gives (true, false, false).
                    chrono$setBoostedChronosapienMethod.invoke(
                            laserRenderer,
                            CHRONO$BOOSTED_ID.equals(path));
                    chrono$setFreezeRedChronosapienMethod.invoke(
                            laserRenderer,
                            CHRONO$FREEZE_RED_ID.equals(path));
                    // This counts renderers, not configs. A config holding two laser beams adds 2.
                    tagged++;
                }
            } catch (Throwable t) {
                // The error is logged with the beam id, and the loop moves on to the next entry.
                CHRONO$LOG.error("[Chrono] failed to tag LaserRenderer for beam {}", id, t);
            }
        }

        // An info line is logged only when at least one renderer was tagged.
        if (tagged > 0) {
            CHRONO$LOG.info("[Chrono] Tagged {} Chronosapien LaserRenderer instance(s) for cylinder rendering.", tagged);
        }
    }

    /**
     * `synchronized` together with the flag makes the lookups run once, even if two reloads race.
     */
    @Unique
    private static synchronized void chrono$ensureReflection() {
        if (chrono$reflectionInitialized) return;
        chrono$reflectionInitialized = true;
        try {
            // `getDeclaredField` only finds fields declared directly on that class.
            // `setAccessible` allows reading them when they are not public.
            chrono$beamsField = EnergyBeamConfiguration.class.getDeclaredField("beams");
            chrono$beamsField.setAccessible(true);

            chrono$rendererField = EnergyBeam.class.getDeclaredField("renderer");
            chrono$rendererField.setAccessible(true);

            // Wrapper and inner renderer classes are resolved by name.
            Class<?> laserBeamRendererClass = Class.forName(
                    "net.threetag.palladium.client.energybeam.LaserBeamRenderer");
            chrono$laserRendererField = laserBeamRendererClass.getDeclaredField("laserRenderer");
            chrono$laserRendererField.setAccessible(true);

            Class<?> laserRendererClass = Class.forName(
                    "net.threetag.palladium.client.renderer.LaserRenderer");
            // The chrono$* setters are added to LaserRenderer by a mixin and
            // looked up reflectively here.
            chrono$setForChronosapienMethod = laserRendererClass.getMethod(
                    "chrono$setForChronosapien", boolean.class);
            // `getMethod` only finds public methods, so the three setters must be public with a
            // single boolean parameter.
            chrono$setBoostedChronosapienMethod = laserRendererClass.getMethod(
                    "chrono$setBoostedChronosapien", boolean.class);
            chrono$setFreezeRedChronosapienMethod = laserRendererClass.getMethod(
                    "chrono$setFreezeRedChronosapien", boolean.class);
        } catch (Throwable t) {
            // Every handle is nulled, including those found before the failure, so the
            // all-non-null check in the tagging pass sees a consistent state.
            CHRONO$LOG.error("[Chrono] reflection setup for laser tagging failed", t);
            chrono$beamsField = null;
            chrono$rendererField = null;
            chrono$laserRendererField = null;
            chrono$setForChronosapienMethod = null;
            chrono$setBoostedChronosapienMethod = null;
            chrono$setFreezeRedChronosapienMethod = null;
        }
    }
}
