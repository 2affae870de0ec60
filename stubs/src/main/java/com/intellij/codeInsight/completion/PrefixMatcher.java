// Stand-in for the host IDE's PrefixMatcher: the typed prefix completion items must match.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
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

  /** The item's text starts with the prefix, ignoring case. */
  public boolean prefixMatches(@NotNull LookupElement element) {
    return element.getLookupString().regionMatches(true, 0, myPrefix, 0, myPrefix.length());
  }
}
