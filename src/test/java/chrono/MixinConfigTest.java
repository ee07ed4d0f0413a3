/*
 * Checks the mod's mixin wiring in three ways. First, the shared host's boot log and a fresh
 * ChronoMixinPlugin must both skip GeoModelUnFinalMixin while still applying the freeze mixin.
 * Second, the plugin's apply hooks must splice a call to GeckoAnimFreezeBridge.frameTimeFor into
 * GeoModel's handleAnimations only for the un-final mixin, and only once. Third, the class names
 * listed in chrono.mixins.json must equal the @Mixin-annotated classes found under chrono/mixin in
 * the build output. geoModelNode reads GeoModel's bytes from the test class path with ASM, and
 * bridgeCalls counts the spliced calls. In the second test one ClassNode passes through all three
 * hook calls, so each count includes the earlier passes.
 */
package chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chrono.mixin.ChronoMixinPlugin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixin;

class MixinConfigTest {
    /**
     * Binary name of the target class; geoModelNode turns it into a resource path by swapping dots
     * for slashes.
     */
    private static final String GEO_MODEL = "software.bernie.geckolib.model.GeoModel";
    private static final String FREEZE = "chrono.mixin.common.compat.geckolib.GeoModelFreezeMixin";
    private static final String UNFINAL = "chrono.mixin.common.compat.geckolib.GeoModelUnFinalMixin";

    @Test
    void hostRunsThePluginAndSkipsTheUnFinalMixinWithoutGeckoAnimFix() {
        // bootLog boots the shared host on first use, so this check also holds when this test is
        // the first to run.
        String boot = TestHost.bootLog();
        assertTrue(boot.contains("GeoModelUnFinalMixin -> " + GEO_MODEL + ": skipped by plugin"), boot);

        ChronoMixinPlugin plugin = new ChronoMixinPlugin();
        // onLoad runs before any shouldApplyMixin query, as the mixin system orders them.
        plugin.onLoad("chrono.mixin");
        assertTrue(plugin.shouldApplyMixin(GEO_MODEL, FREEZE));
        assertFalse(plugin.shouldApplyMixin(GEO_MODEL, UNFINAL));
    }

    @Test
    void postApplyRewritesHandleAnimationsOnlyForTheUnFinalMixin() throws Exception {
        ChronoMixinPlugin plugin = new ChronoMixinPlugin();
        ClassNode node = geoModelNode();
        // The mixin info argument is null in every call here, so the splice must work without it;
        // the freeze mixin leaves the count at 0.
        plugin.postApply(GEO_MODEL, node, FREEZE, null);
        assertEquals(0, bridgeCalls(node));

        // Only the un-final mixin triggers the splice, taking the count from 0 to 1.
        plugin.postApply(GEO_MODEL, node, UNFINAL, null);
        assertEquals(1, bridgeCalls(node));
        // preApply and postApply both run: the second pass must not splice the call twice.
        plugin.preApply(GEO_MODEL, node, UNFINAL, null);
        assertEquals(1, bridgeCalls(node));
    }

    @Test
    void everyMixinClassIsListedAndLoads() throws Exception {
        JsonObject config;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("chrono.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        Set<String> listed = new TreeSet<>();
        // Both the common and the client arrays are merged, and each entry is relative to the
        // config's package, e.g. package p plus entry a.B gives p.a.B.
        for (String list : new String[] {"mixins", "client"}) {
            for (JsonElement e : config.getAsJsonArray(list)) {
                listed.add(pkg + "." + e.getAsString());
            }
        }
        for (String name : listed) {
            // Passing false to forName loads the class without running its static initialisers,
            // which is enough to read the annotation.
            assertTrue(Class.forName(name, false, getClass().getClassLoader()).isAnnotationPresent(Mixin.class), name);
        }

        // Root of the compiled classes; walking root.resolve below needs this root to be a
        // directory.
        Path root = Path.of(ChronoMixinPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Set<String> annotated = new TreeSet<>();
        try (Stream<Path> files = Files.walk(root.resolve("chrono/mixin"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                // e.g. root/chrono/mixin/a/B.class becomes chrono.mixin.a.B.
                String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                if (Class.forName(name, false, getClass().getClassLoader()).isAnnotationPresent(Mixin.class)) {
                    annotated.add(name);
                }
            }
        }
        // Set equality fails both for an annotated class missing from the config and for a listed
        // class without @Mixin; TreeSet order makes the failure message sorted.
        assertEquals(annotated, listed);
    }

    private static ClassNode geoModelNode() throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = MixinConfigTest.class.getClassLoader().getResourceAsStream(GEO_MODEL.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, 0);
        }
        return node;
    }

    /**
     * Counts calls whose owner is chrono/util/GeckoAnimFreezeBridge and whose name is
     * frameTimeFor, in every method named handleAnimations, whatever its descriptor.
     */
    private static int bridgeCalls(ClassNode node) {
        int calls = 0;
        for (MethodNode method : node.methods) {
            if (!method.name.equals("handleAnimations")) continue;
            for (AbstractInsnNode insn : method.instructions) {
                if (insn instanceof MethodInsnNode call
                        && call.owner.equals("chrono/util/GeckoAnimFreezeBridge")
                        && call.name.equals("frameTimeFor")) {
                    calls++;
                }
            }
        }
        return calls;
    }
}
