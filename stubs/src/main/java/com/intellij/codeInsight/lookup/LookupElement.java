// Stand-in for the host IDE's LookupElement: one completion variant.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;

public class LookupElement {
  private final String myLookupString;

  public LookupElement(@NotNull String lookupString) {
    myLookupString = lookupString;
  }

  @NotNull
  public String getLookupString() {
    return myLookupString;
  }
}
