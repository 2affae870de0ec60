// Stand-in for the host IDE's PrefixMatcher: the typed prefix completion items must match.
package com.intellij.codeInsight.completion;

import org.jetbrains.annotations.NotNull;

public class PrefixMatcher {
  private final String myPrefix;

  public PrefixMatcher(@NotNull String prefix) {
    myPrefix = prefix;
  }

  @NotNull
  public String getPrefix() {
    return myPrefix;
  }
}
