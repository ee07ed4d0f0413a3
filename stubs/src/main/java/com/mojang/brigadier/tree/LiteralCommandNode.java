// Stand-in for Brigadier's com.mojang.brigadier.tree.LiteralCommandNode: a fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
  private final String literal;

  public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
    super(command, requirement);
    this.literal = literal;
  }

  @Override
  public String getName() {
    return literal;
  }

  @Override
  public void parse(StringReader reader, Map<String, ParsedArgument<S, ?>> arguments) throws CommandSyntaxException {
    int start = reader.getCursor();
    if (reader.canRead(literal.length())) {
      int end = start + literal.length();
      if (reader.getString().substring(start, end).equals(literal)) {
        reader.setCursor(end);
        // A match only moves the cursor past the word, while Brigadier also records this node and
        // its range in the context.
        if (!reader.canRead() || reader.peek() == ' ') return;
        reader.setCursor(start);
      }
    }
    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.literalIncorrect().createWithContext(reader, literal);
  }

  @Override
  protected String getSortedKey() {
    return literal;
  }

  @Override
  public String toString() {
    return "<literal " + literal + ">";
  }
}
