// Part of the stand-in host (a stand-in for the game that loads a Forge mod): finds the mod on the classpath, as Forge's
// mod discovery does: the entry holding META-INF/mods.toml gives the mod id; its classes give the @Mod class and the
// @Mod.EventBusSubscriber classes (loaded without being initialised).
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

final class ModScan {
  private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
  private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

  record Found(String modId, Path root, Class<?> modClass, List<Class<?>> subscribers) {
  }

  private ModScan() {
  }

  static Found find(PrintStream out) {
    ClassLoader loader = Host.class.getClassLoader();
    Path tomlRoot = null;
    String modId = null;
    try {
      Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
      // Only the first mods.toml with a modId line is used, and only the first modId in it, so
      // this finds a single mod; Forge parses every mods.toml on the classpath as TOML and loads
      // each of its [[mods]] entries.
      while (tomls.hasMoreElements() && modId == null) {
        URL url = tomls.nextElement();
        String text;
        try (InputStream in = url.openStream()) {
          text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
        if (m.find()) {
          modId = m.group(1);
          tomlRoot = entryOf(url);
        }
      }
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read META-INF/mods.toml", e);
    }
    if (modId == null) throw new IllegalStateException("No META-INF/mods.toml with a modId on the classpath");
    out.println("[boot] mods.toml in " + tomlRoot + ": modId " + modId);

    List<String> modClasses = new ArrayList<>();
    List<String> subscriberClasses = new ArrayList<>();
    scanEntry(tomlRoot, modClasses, subscriberClasses);
    if (modClasses.isEmpty()) {
      // Build tools may keep resources and classes in separate classpath entries: look at the other directories.
      for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
        Path p = Path.of(entry).toAbsolutePath();
        if (p.equals(tomlRoot) || !Files.isDirectory(p)) continue;
        List<String> found = new ArrayList<>();
        List<String> subs = new ArrayList<>();
        scanEntry(p, found, subs);
        if (!found.isEmpty()) {
          out.println("[boot] classes of " + modId + " found in " + p);
          modClasses.addAll(found);
          subscriberClasses.addAll(subs);
        }
      }
    }
    Class<?> modClass = null;
    for (String name : modClasses) {
      Class<?> c = load(name, loader);
      net.minecraftforge.fml.common.Mod ann = c.getAnnotation(net.minecraftforge.fml.common.Mod.class);
      if (ann != null && ann.value().equals(modId)) modClass = c;
    }
    if (modClass == null) throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") found");
    List<Class<?>> subscribers = new ArrayList<>();
    for (String name : subscriberClasses) subscribers.add(load(name, loader));
    out.println("[boot] found @Mod class " + modClass.getName() + " and " + subscribers.size() + " @Mod.EventBusSubscriber classes");
    return new Found(modId, tomlRoot, modClass, subscribers);
  }

  private static Class<?> load(String name, ClassLoader loader) {
    try {
      return Class.forName(name, false, loader);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException("Cannot load " + name, e);
    }
  }

  static Path locationOf(Class<?> c) {
    try {
      return Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI());
    } catch (URISyntaxException | RuntimeException e) {
      return Path.of(".");
    }
  }

  private static Path entryOf(URL url) {
    try {
      if (url.getProtocol().equals("jar")) {
        String s = url.getPath();
        return Path.of(new java.net.URI(s.substring(0, s.indexOf("!/"))));
      }
      return Path.of(url.toURI()).getParent().getParent();
    } catch (URISyntaxException e) {
      throw new IllegalStateException("Bad mods.toml location " + url, e);
    }
  }

  private static void scanEntry(Path root, List<String> mods, List<String> subscribers) {
    try {
      if (Files.isDirectory(root)) {
        try (Stream<Path> files = Files.walk(root)) {
          for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
            check(Files.readAllBytes(f), mods, subscribers);
          }
        }
      } else if (Files.isRegularFile(root)) {
        try (ZipFile zip = new ZipFile(root.toFile())) {
          Enumeration<? extends ZipEntry> entries = zip.entries();
          while (entries.hasMoreElements()) {
            ZipEntry e = entries.nextElement();
            if (!e.getName().endsWith(".class")) continue;
            try (InputStream in = zip.getInputStream(e)) {
              check(in.readAllBytes(), mods, subscribers);
            }
          }
        }
      }
    } catch (IOException e) {
      throw new IllegalStateException("Cannot scan " + root, e);
    }
  }

  private static void check(byte[] bytes, List<String> mods, List<String> subscribers) {
    ClassNode node = new ClassNode();
    new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    if (node.visibleAnnotations == null) return;
    for (AnnotationNode a : node.visibleAnnotations) {
      String name = node.name.replace('/', '.');
      if (a.desc.equals(MOD_DESC)) mods.add(name);
      else if (a.desc.equals(SUBSCRIBER_DESC)) subscribers.add(name);
    }
  }
}
