// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext: source, input and the
// parsed arguments of one command run.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContext<S> {
  private final S source;
  private final String input;
  private final Map<String, ParsedArgument<S, ?>> arguments;
  private final Command<S> command;

  public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command) {
    this.source = source;
    this.input = input;
    this.arguments = new LinkedHashMap<>(arguments);
    this.command = command;
  }

  public S getSource() {
    return source;
  }

  @SuppressWarnings("unchecked")
  public <V> V getArgument(String name, Class<V> clazz) {
    ParsedArgument<S, ?> argument = arguments.get(name);
    if (argument == null) {
      throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
    }
    Object result = argument.getResult();
    if (wrap(clazz).isAssignableFrom(result.getClass())) {
      return (V) result;
    }
    throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName()
        + ", not " + clazz);
  }

  private static Class<?> wrap(Class<?> c) {
    if (!c.isPrimitive()) return c;
    if (c == int.class) return Integer.class;
    if (c == boolean.class) return Boolean.class;
    if (c == float.class) return Float.class;
    if (c == double.class) return Double.class;
    if (c == long.class) return Long.class;
    if (c == short.class) return Short.class;
    if (c == byte.class) return Byte.class;
    if (c == char.class) return Character.class;
    return c;
  }
}
