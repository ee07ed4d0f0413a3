// Stand-in for Brigadier's com.mojang.brigadier.suggestion.SuggestionProvider: tab-completion
// source for an argument (completion itself is not modelled here).
package com.mojang.brigadier.suggestion;

public interface SuggestionProvider<S> {
}
