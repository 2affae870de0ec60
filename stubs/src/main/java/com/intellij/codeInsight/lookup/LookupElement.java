// Stand-in for the host IDE's LookupElement: one item of a completion list.
package com.intellij.codeInsight.lookup;

import org.jetbrains.annotations.NotNull;

public abstract class LookupElement {
  /** The text the item inserts. */
  @NotNull
  public abstract String getLookupString();

  @Override
  public String toString() {
    return getLookupString();
  }
}
