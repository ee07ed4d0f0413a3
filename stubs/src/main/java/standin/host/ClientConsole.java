// Part of the stand-in host (a stand-in for the game that loads a Forge mod): console lines standing in for mouse and keys on the open screen.
package standin.host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

public final class ClientConsole {
  private ClientConsole() {
  }

  // "screen", "click N", "type TEXT", "key TAB|ENTER|ESCAPE", "inspect CLASS"; false for any other line.
  public static boolean handle(String line, PrintStream out) {
    String trimmed = line.trim();
    String cmd = trimmed.split("\\s+", 2)[0];
    String arg = trimmed.length() > cmd.length() ? trimmed.substring(cmd.length()).trim() : "";
    switch (cmd) {
      case "screen":
        printScreen(out);
        return true;
      case "click":
        click(arg, out);
        return true;
      case "type":
        type(line.replaceFirst("^\\s*type ?", ""), out);
        return true;
      case "key":
        key(arg, out);
        return true;
      case "inspect":
        inspect(arg, out);
        return true;
      default:
        return false;
    }
  }

  private static Screen screen(PrintStream out) {
    Screen screen = Minecraft.m_91087_().f_91080_;
    if (screen == null) out.println("[client] no screen is open");
    return screen;
  }

  // The widgets a player can see and click, in the screen's order; numbered from 1.
  private static List<AbstractWidget> visibleWidgets(Screen screen) {
    List<AbstractWidget> widgets = new ArrayList<>();
    for (GuiEventListener child : screen.m_6702_()) {
      if (child instanceof AbstractWidget w && w.f_93624_) widgets.add(w);
    }
    return widgets;
  }

  private static void printScreen(PrintStream out) {
    Screen screen = screen(out);
    if (screen == null) return;
    List<AbstractWidget> widgets = visibleWidgets(screen);
    int hidden = 0;
    for (GuiEventListener child : screen.m_6702_()) {
      if (child instanceof AbstractWidget w && !w.f_93624_) hidden++;
    }
    out.println("[client] screen " + screen.getClass().getName() + ": " + widgets.size() + " widget(s)"
        + (hidden > 0 ? " (+" + hidden + " hidden)" : ""));
    for (int i = 0; i < widgets.size(); i++) {
      out.println("[client]   " + (i + 1) + ". " + describe(widgets.get(i)));
    }
  }

  private static String describe(AbstractWidget w) {
    StringBuilder sb = new StringBuilder(ClientSetup.name(w));
    String message = w.m_6035_() == null ? "" : w.m_6035_().getString();
    if (!message.isEmpty()) sb.append(" \"").append(message).append('"');
    if (w.m_278622_() != null && w.m_278622_().standinMessage() != null) {
      sb.append(" tooltip \"").append(w.m_278622_().standinMessage().getString()).append('"');
    }
    if (w instanceof EditBox box) sb.append(" text \"").append(box.m_94155_()).append('"');
    sb.append(" at ").append(w.m_252754_()).append(',').append(w.m_252907_());
    if (w.m_93696_()) sb.append(" (focused)");
    return sb.toString();
  }

  private static void click(String arg, PrintStream out) {
    Screen screen = screen(out);
    if (screen == null) return;
    List<AbstractWidget> widgets = visibleWidgets(screen);
    int n;
    try {
      n = Integer.parseInt(arg);
    } catch (NumberFormatException e) {
      out.println("[client] usage: click N (1.." + widgets.size() + ")");
      return;
    }
    if (n < 1 || n > widgets.size()) {
      out.println("[client] no widget " + n + " (1.." + widgets.size() + ")");
      return;
    }
    AbstractWidget w = widgets.get(n - 1);
    out.println("[client] click " + n + ": " + describe(w));
    // A click moves focus to the widget clicked, as the screen does for a mouse press.
    for (GuiEventListener child : screen.m_6702_()) {
      if (child != w && child.m_93696_()) child.m_93692_(false);
    }
    // The widget is picked by its number rather than by cursor position and is not checked for
    // being active; a real mouse press reaches only an active widget under the cursor.
    if (w instanceof AbstractButton button) {
      button.m_7435_(Minecraft.m_91087_().m_91106_());
      button.m_5691_();
    } else {
      w.m_93692_(true);
    }
    afterInput(screen, out);
  }

  private static void type(String text, PrintStream out) {
    Screen screen = screen(out);
    if (screen == null) return;
    for (GuiEventListener child : screen.m_6702_()) {
      if (child instanceof EditBox box && box.m_94213_() && box.m_93696_()) {
        // The whole TEXT goes in as one call on the current text plus TEXT, not character by
        // character as a player's typing arrives.
        box.m_94144_(box.m_94155_() + text);
        out.println("[client] typed into " + describe(box));
        return;
      }
    }
    out.println("[client] no focused text box on " + screen.getClass().getSimpleName());
  }

  private static void key(String name, PrintStream out) {
    int code;
    switch (name.toUpperCase()) {
      case "TAB":
        code = 258;
        break;
      case "ENTER":
        code = 257;
        break;
      case "ESCAPE":
      case "ESC":
        code = 256;
        break;
      default:
        out.println("[client] usage: key TAB|ENTER|ESCAPE");
        return;
    }
    Screen screen = screen(out);
    if (screen == null) return;
    // Only the screen's key handler gets the press, with scan code and modifiers 0 and no matching
    // release afterwards, as a real key stroke would have.
    boolean used = screen.m_7933_(code, 0, 0);
    out.println("[client] key " + name.toUpperCase() + " (" + code + ")" + (used ? "" : ": not used by the screen"));
    afterInput(screen, out);
  }

  // "inspect CLASS": the values of a loaded class's public static getters (get*/is*/has*, no arguments), as a debugger
  // would show them; this is how state that only drawing would reveal (shaders, HUD, camera) can be read here.
  private static void inspect(String className, PrintStream out) {
    Class<?> c;
    try {
      c = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
    } catch (ClassNotFoundException | LinkageError e) {
      out.println("[inspect] no class " + className);
      return;
    }
    java.util.List<java.lang.reflect.Method> getters = new ArrayList<>();
    for (java.lang.reflect.Method m : c.getMethods()) {
      int mod = m.getModifiers();
      String n = m.getName();
      if (!java.lang.reflect.Modifier.isStatic(mod) || m.getParameterCount() != 0 || m.getReturnType() == void.class) continue;
      if (m.getDeclaringClass() != c || !(n.startsWith("get") || n.startsWith("is") || n.startsWith("has"))) continue;
      getters.add(m);
    }
    getters.sort(java.util.Comparator.comparing(java.lang.reflect.Method::getName));
    StringBuilder sb = new StringBuilder("[inspect] " + c.getSimpleName() + ":");
    for (java.lang.reflect.Method m : getters) {
      Object v;
      try {
        v = m.invoke(null);
      } catch (ReflectiveOperationException | RuntimeException e) {
        v = "<" + (e.getCause() != null ? e.getCause() : e) + ">";
      }
      sb.append(' ').append(m.getName()).append('=').append(v instanceof Float f ? String.format("%.4f", f) : v);
    }
    out.println(sb);
  }

  // Says when the input closed or replaced the screen.
  private static void afterInput(Screen before, PrintStream out) {
    Screen now = Minecraft.m_91087_().f_91080_;
    if (now == null) {
      out.println("[client] screen closed");
    } else if (now != before) {
      out.println("[client] screen is now " + now.getClass().getName());
    }
  }
}
