// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: holds the command tree, parses
// input against it and runs the matched command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
  public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

  private final RootCommandNode<S> root;

  public CommandDispatcher(RootCommandNode<S> root) {
    this.root = root;
  }

  public CommandDispatcher() {
    this(new RootCommandNode<>());
  }

  public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
    LiteralCommandNode<S> build = command.build();
    root.addChild(build);
    return build;
  }

  public RootCommandNode<S> getRoot() {
    return root;
  }

  /** Outcome of walking the tree: the deepest node reached, its arguments and any errors. */
  private static final class Parse<S> {
    final CommandNode<S> node;
    final boolean consumedAny;
    final StringReader reader;
    final Map<String, ParsedArgument<S, ?>> arguments;
    final Map<CommandNode<S>, CommandSyntaxException> errors;

    Parse(CommandNode<S> node, boolean consumedAny, StringReader reader, Map<String, ParsedArgument<S, ?>> arguments,
        Map<CommandNode<S>, CommandSyntaxException> errors) {
      this.node = node;
      this.consumedAny = consumedAny;
      this.reader = reader;
      this.arguments = arguments;
      this.errors = errors;
    }
  }

  /**
   * Each child is entered only through its own parse step, with no redirect followed; Brigadier's
   * dispatcher instead continues into a redirected node's target, so here a redirect never leads
   * to that target's children.
   */
  private Parse<S> parseNodes(CommandNode<S> node, StringReader original, Map<String, ParsedArgument<S, ?>> args,
      boolean consumedAny, S source) {
    Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
    Parse<S> best = null;
    for (CommandNode<S> child : node.getRelevantNodes(original)) {
      if (!child.canUse(source)) continue;
      StringReader reader = new StringReader(original);
      Map<String, ParsedArgument<S, ?>> childArgs = new LinkedHashMap<>(args);
      try {
        child.parse(reader, childArgs);
        if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
          throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
        }
      } catch (CommandSyntaxException e) {
        errors.put(child, e);
        continue;
      }
      Parse<S> result;
      if (reader.canRead(2)) {
        reader.skip();
        result = parseNodes(child, reader, childArgs, true, source);
      } else {
        result = new Parse<>(child, true, reader, childArgs, new LinkedHashMap<>());
      }
      if (best == null || better(result, best)) best = result;
    }
    if (best != null) return best;
    return new Parse<>(node, consumedAny, original, args, errors);
  }

  private boolean better(Parse<S> a, Parse<S> b) {
    if (!a.reader.canRead() && b.reader.canRead()) return true;
    if (a.reader.canRead() && !b.reader.canRead()) return false;
    return a.errors.isEmpty() && !b.errors.isEmpty();
  }

  public int execute(String input, S source) throws CommandSyntaxException {
    return execute(new StringReader(input), source);
  }

  /**
   * Only the single matched command runs, and its result is simply returned; Brigadier's
   * dispatcher also runs forked or redirected contexts and reports each outcome to its result
   * consumer, and none of that happens here.
   */
  public int execute(StringReader input, S source) throws CommandSyntaxException {
    Parse<S> parse = parseNodes(root, new StringReader(input), new LinkedHashMap<>(), false, source);
    if (parse.reader.canRead()) {
      if (parse.errors.size() == 1) throw parse.errors.values().iterator().next();
      if (!parse.consumedAny) {
        throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.reader);
      }
      throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(parse.reader);
    }
    Command<S> command = parse.node.getCommand();
    if (command == null || parse.node == root) {
      throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.reader);
    }
    return command.run(new CommandContext<>(source, input.getString(), parse.arguments, command));
  }
}
