// Stand-in for the host IDE's PrioritizedLookupElement: a completion item with a priority (higher sorts first).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

public final class PrioritizedLookupElement extends LookupElement {
  private final LookupElement myDelegate;
  private final double myPriority;

  private PrioritizedLookupElement(LookupElement delegate, double priority) {
    myDelegate = delegate;
    myPriority = priority;
  }

  @NotNull
  public static LookupElement withPriority(@NotNull LookupElement element, double priority) {
    return new PrioritizedLookupElement(element, priority);
  }

  @NotNull
  @Override
  public String getLookupString() {
    return myDelegate.getLookupString();
  }
}
