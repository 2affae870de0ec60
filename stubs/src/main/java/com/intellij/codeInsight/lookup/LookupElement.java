// Stand-in for the host IDE's LookupElement: one item of a completion list.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import org.jetbrains.annotations.NotNull;

public abstract class LookupElement {
  /** The text the item inserts. */
  @NotNull
  public abstract String getLookupString();

  /** What the item stands for: the element itself unless a builder names another object. */
  @NotNull
  public Object getObject() {
    return this;
  }

  /** Completes the insertion of the item's text, after the host replaced the prefix with it. */
  public void handleInsert(@NotNull InsertionContext context) {
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
