// Stand-in for the host IDE's PrioritizedLookupElement: a completion item given a priority.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

public final class PrioritizedLookupElement extends LookupElement {
  private final LookupElement myDelegate;

  /**
   * The priority is dropped here, unlike the IDE's class, which keeps it for ordering items.
   */
  private PrioritizedLookupElement(LookupElement delegate, double priority) {
    myDelegate = delegate;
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

  @NotNull
  @Override
  public Object getObject() {
    return myDelegate.getObject();
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context) {
    myDelegate.handleInsert(context);
  }

  @Override
  public String toString() {
    return myDelegate.toString();
  }
}
