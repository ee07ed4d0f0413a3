// Part of the stand-in host (a stand-in for the game that loads a Forge mod): loads the mod's mixin config and runs its plugin.
// No Mixin runtime is served: mixins are not woven, but the config, the plugin and the targets' class nodes are handled as Mixin would.
package standin.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Finds the mixin configs named in the [[mixins]] tables of every META-INF/mods.toml, reads each
 * config's JSON, builds its plugin and asks the plugin, for each listed mixin and target, whether
 * the mixin applies. The accepted targets' class files are then read into ASM class nodes and
 * passed through the plugin's preApply and postApply. A text dump of each node is compared before
 * and after to report a patch, and GeoModel.handleAnimations is printed in detail. Each config
 * runs on its own, so an exception in one is printed and the next config still runs.
 */
public final class MixinStep {
  // The class GeckoLib animations run through; the host reports whether the plugin patched it.
  private static final String GEO_MODEL = "software.bernie.geckolib.model.GeoModel";

  // Instruction mnemonics by opcode, from the int constants of ASM's Opcodes that name instructions.
  private static final Map<Integer, String> OPCODE_NAMES = new java.util.HashMap<>();

  static {
    for (java.lang.reflect.Field f : Opcodes.class.getFields()) {
      String n = f.getName();
      if (f.getType() != int.class || n.matches("(ACC_|T_|H_|F_|V\\d|V_|ASM|SOURCE_).*")) continue;
      try {
        OPCODE_NAMES.putIfAbsent(f.getInt(null), n);
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  private MixinStep() {
  }

  public static void run(PrintStream out) {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null) loader = MixinStep.class.getClassLoader();
    List<String> configs = mixinConfigs(loader, out);
    if (configs.isEmpty()) {
      out.println("[mixin] no [[mixins]] config named by a mods.toml");
      return;
    }
    for (String config : configs) {
      try {
        runConfig(config, loader, out);
      } catch (Exception e) {
        out.println("[mixin] config " + config + " FAILED: " + e);
      }
    }
  }

  // The [[mixins]] config = "..." entries of every META-INF/mods.toml on the classpath.
  private static List<String> mixinConfigs(ClassLoader loader, PrintStream out) {
    List<String> configs = new ArrayList<>();
    try {
      Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
      while (tomls.hasMoreElements()) {
        URL url = tomls.nextElement();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
          String table = "";
          for (String line; (line = r.readLine()) != null;) {
            String t = line.trim();
            if (t.startsWith("[")) {
              table = t;
            } else if (table.equals("[[mixins]]") && t.startsWith("config")) {
              int eq = t.indexOf('=');
              if (eq > 0) configs.add(t.substring(eq + 1).trim().replaceAll("^[\"']|[\"']$", ""));
            }
          }
        }
      }
    } catch (IOException e) {
      out.println("[mixin] reading mods.toml FAILED: " + e);
    }
    return configs;
  }

  private static void runConfig(String config, ClassLoader loader, PrintStream out) throws Exception {
    JsonObject json;
    try (InputStream in = loader.getResourceAsStream(config)) {
      if (in == null) {
        out.println("[mixin] config " + config + " not found on the classpath");
        return;
      }
      json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }
    String pkg = json.has("package") ? json.get("package").getAsString() : "";
    List<String> listed = new ArrayList<>();
    // The host is the physical client, so both the common and the client lists load.
    for (String key : new String[] {"mixins", "client"}) {
      if (json.has(key) && json.get(key).isJsonArray()) {
        for (JsonElement e : json.getAsJsonArray(key)) listed.add(e.getAsString());
      }
    }
    out.println("[mixin] config " + config + ": package " + pkg + ", " + listed.size() + " mixins listed"
        + (json.has("plugin") ? ", plugin " + json.get("plugin").getAsString() : ""));

    IMixinConfigPlugin plugin = null;
    if (json.has("plugin")) {
      plugin = (IMixinConfigPlugin) Class.forName(json.get("plugin").getAsString(), true, loader)
          .getDeclaredConstructor().newInstance();
      plugin.onLoad(pkg);
      plugin.getRefMapperConfig();
    }

    // Which mixins apply to which targets (target class name -> mixin class names, in order).
    Map<String, List<String>> applying = new LinkedHashMap<>();
    Set<String> myTargets = new LinkedHashSet<>();
    int applied = 0;
    int skipped = 0;
    int failed = 0;
    for (String entry : listed) {
      String mixinClass = pkg.isEmpty() ? entry : pkg + "." + entry;
      List<String> targets;
      try {
        // The mixin class is loaded here so its annotation can be read by reflection, unlike
        // Mixin, which reads mixin classes as bytes and refuses to let a mixin class be loaded
        // directly.
        targets = targetsOf(Class.forName(mixinClass, false, loader));
      } catch (Throwable t) {
        out.println("[mixin]   " + entry + ": FAILED to load: " + t);
        failed++;
        continue;
      }
      if (targets == null) {
        out.println("[mixin]   " + entry + ": FAILED: no @Mixin annotation");
        failed++;
        continue;
      }
      List<String> accepted = new ArrayList<>();
      List<String> refused = new ArrayList<>();
      for (String target : targets) {
        if (plugin == null || plugin.shouldApplyMixin(target, mixinClass)) {
          accepted.add(target);
          // Mixins keep their listing order for each target, unlike Mixin, which also sorts them
          // by priority.
          applying.computeIfAbsent(target, k -> new ArrayList<>()).add(mixinClass);
          myTargets.add(target);
        } else {
          refused.add(target);
        }
      }
      if (accepted.isEmpty()) {
        skipped++;
        out.println("[mixin]   " + entry + " -> " + String.join(", ", targets) + ": skipped by plugin");
      } else {
        applied++;
        StringBuilder line = new StringBuilder("[mixin]   " + entry + " -> " + String.join(", ", accepted) + ": applies");
        for (String target : accepted) {
          if (loader.getResource(target.replace('.', '/') + ".class") == null) line.append(" (").append(target).append(" not in the stand-in)");
        }
        if (!refused.isEmpty()) line.append("; skipped for ").append(String.join(", ", refused));
        out.println(line);
      }
    }
    if (plugin != null) {
      // The set of other targets is always empty here, even when several configs run, whereas
      // Mixin passes the targets claimed by other configs.
      plugin.acceptTargets(myTargets, Collections.emptySet());
      List<String> extra = plugin.getMixins();
      if (extra != null && !extra.isEmpty()) out.println("[mixin] plugin adds mixins " + extra + " (not loaded)");
    }

    // Hand each target's ClassNode to preApply/postApply for the mixins that apply to it.
    boolean geoModelSeen = false;
    for (Map.Entry<String, List<String>> e : applying.entrySet()) {
      String target = e.getKey();
      ClassNode node = readNode(target, loader);
      if (node == null) continue;
      String before = dump(node);
      if (plugin != null) {
        for (String mixinClass : e.getValue()) {
          IMixinInfo info = new Info();
          plugin.preApply(target, node, mixinClass, info);
          // postApply sees the node just as preApply left it, since no mixin is merged in between,
          // unlike Mixin, which applies the mixin between the two calls.
          plugin.postApply(target, node, mixinClass, info);
        }
      }
      String after = dump(node);
      boolean changed = !before.equals(after);
      if (target.equals(GEO_MODEL)) {
        geoModelSeen = true;
        out.println("[mixin] " + target + " class node (mixins " + shortNames(e.getValue()) + "): "
            + (changed ? "PATCHED" : "not patched"));
        printMethod(node, "handleAnimations", out);
      } else if (changed) {
        out.println("[mixin] " + target + " class node: PATCHED by the plugin");
      }
    }
    if (!geoModelSeen && loader.getResource(GEO_MODEL.replace('.', '/') + ".class") != null) {
      out.println("[mixin] " + GEO_MODEL + " class node: not patched (no applying mixin targets it)");
    }
    out.println("[mixin] summary: config " + config + ", listed " + listed.size() + ", applied " + applied
        + ", skipped " + skipped + (failed > 0 ? ", failed " + failed : ""));
  }

  // Target class names (dotted) from @Mixin value classes and targets strings; null without @Mixin.
  private static List<String> targetsOf(Class<?> mixin) {
    Mixin ann = mixin.getAnnotation(Mixin.class);
    if (ann == null) return null;
    List<String> targets = new ArrayList<>();
    for (Class<?> c : ann.value()) targets.add(c.getName());
    for (String s : ann.targets()) targets.add(s.replace('/', '.'));
    return targets;
  }

  private static ClassNode readNode(String target, ClassLoader loader) throws IOException {
    try (InputStream in = loader.getResourceAsStream(target.replace('.', '/') + ".class")) {
      if (in == null) return null;
      ClassNode node = new ClassNode();
      new ClassReader(in).accept(node, 0);
      return node;
    }
  }

  // Every method's access and instructions, one line each, to compare a node before and after.
  private static String dump(ClassNode node) {
    StringBuilder sb = new StringBuilder().append(node.access).append('\n');
    for (MethodNode m : node.methods) {
      sb.append(m.access).append(' ').append(m.name).append(m.desc).append('\n');
      for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
        if (insn.getOpcode() >= 0) sb.append("  ").append(insn(insn)).append('\n');
      }
    }
    return sb.toString();
  }

  // One line for the method: the part after "getFirstTickTime() DSUB" up to the next store, where the plugin splices its call.
  private static void printMethod(ClassNode node, String name, PrintStream out) {
    for (MethodNode m : node.methods) {
      if (!m.name.equals(name)) continue;
      StringBuilder sb = new StringBuilder();
      for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null && sb.length() == 0; insn = insn.getNext()) {
        if (!(insn instanceof MethodInsnNode min) || !min.name.equals("getFirstTickTime")) continue;
        AbstractInsnNode next = insn.getNext();
        while (next != null && next.getOpcode() < 0) next = next.getNext();
        if (next == null || next.getOpcode() != Opcodes.DSUB) continue;
        for (AbstractInsnNode n = insn; n != null; n = n.getNext()) {
          if (n.getOpcode() < 0) continue;
          sb.append(insn(n)).append("; ");
          if (n.getOpcode() == Opcodes.DSTORE) break;
        }
      }
      out.println("[mixin]   " + name + m.desc + ((m.access & Opcodes.ACC_FINAL) != 0 ? " (final)" : "") + ": "
          + (sb.length() == 0 ? m.instructions.size() + " instructions" : sb.toString().trim()));
    }
  }

  private static String insn(AbstractInsnNode insn) {
    String op = OPCODE_NAMES.getOrDefault(insn.getOpcode(), "op" + insn.getOpcode());
    if (insn instanceof MethodInsnNode m) return op + " " + m.owner + "." + m.name + m.desc;
    if (insn instanceof FieldInsnNode f) return op + " " + f.owner + "." + f.name;
    if (insn instanceof VarInsnNode v) return op + " " + v.var;
    if (insn instanceof TypeInsnNode t) return op + " " + t.desc;
    if (insn instanceof IntInsnNode i) return op + " " + i.operand;
    if (insn instanceof LdcInsnNode l) return op + " " + l.cst;
    return op;
  }

  private static String shortNames(List<String> classes) {
    List<String> names = new ArrayList<>();
    for (String c : classes) names.add(c.substring(c.lastIndexOf('.') + 1));
    return String.join(", ", names);
  }

  // What Mixin hands the plugin about the mixin being applied (the plugin here reads nothing from it).
  private static final class Info implements IMixinInfo {
  }
}
