// Stand-in for the host IDE's CompletionResult: one item another contributor gave.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

public class CompletionResult {
  private final LookupElement myLookupElement;

  public CompletionResult(@NotNull LookupElement lookupElement) {
    myLookupElement = lookupElement;
  }

  @NotNull
  public LookupElement getLookupElement() {
    return myLookupElement;
  }
}
