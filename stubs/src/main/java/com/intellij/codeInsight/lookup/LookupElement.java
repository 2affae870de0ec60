// Stand-in for the host IDE's LookupElement: one item of a completion list.
package com.intellij.codeInsight.lookup;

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

  @Override
  public String toString() {
    return getLookupString();
  }
}
