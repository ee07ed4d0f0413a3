// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation: a "namespace:path" id.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
  public static final String f_179909_ = "minecraft";

  private final String namespace;
  private final String path;

  public ResourceLocation(String namespace, String path) {
    this.namespace = namespace == null || namespace.isEmpty() ? f_179909_ : namespace;
    this.path = path;
    if (!m_135843_(this.namespace)) {
      // Throws IllegalArgumentException here, where vanilla throws its own
      // ResourceLocationException.
      throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + this.namespace + ":" + path);
    }
    if (!m_135841_(path)) {
      throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + this.namespace + ":" + path);
    }
  }

  public ResourceLocation(String id) {
    this(split(id)[0], split(id)[1]);
  }

  private static String[] split(String id) {
    int i = id.indexOf(':');
    if (i < 0) return new String[] {f_179909_, id};
    return new String[] {i == 0 ? f_179909_ : id.substring(0, i), id.substring(i + 1)};
  }

  public static ResourceLocation m_135820_(String id) {
    try {
      return new ResourceLocation(id);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public static boolean m_135841_(String path) {
    if (path == null) return false;
    for (int i = 0; i < path.length(); i++) {
      char c = path.charAt(i);
      if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
        return false;
      }
    }
    return true;
  }

  public static boolean m_135843_(String namespace) {
    if (namespace == null) return false;
    for (int i = 0; i < namespace.length(); i++) {
      char c = namespace.charAt(i);
      if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
        return false;
      }
    }
    return true;
  }

  public String m_135827_() {
    return namespace;
  }

  public String m_135815_() {
    return path;
  }

  @Override
  public String toString() {
    return namespace + ":" + path;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
  }

  @Override
  public int hashCode() {
    return 31 * namespace.hashCode() + path.hashCode();
  }

  @Override
  public int compareTo(ResourceLocation o) {
    int c = path.compareTo(o.path);
    return c != 0 ? c : namespace.compareTo(o.namespace);
  }
}
