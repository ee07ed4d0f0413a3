// Stand-in for Brigadier's com.mojang.brigadier.tree.RootCommandNode: the tree's root.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.ParsedArgument;
import java.util.Map;

public class RootCommandNode<S> extends CommandNode<S> {
  public RootCommandNode() {
    super(null, s -> true);
  }

  @Override
  public String getName() {
    return "";
  }

  @Override
  public void parse(StringReader reader, Map<String, ParsedArgument<S, ?>> arguments) {
  }

  @Override
  protected String getSortedKey() {
    return "";
  }

  @Override
  public String toString() {
    return "<root>";
  }
}
