// Stand-in for the host IDE's CssTermList: the terms of a value.
package com.intellij.psi.css;

import org.jetbrains.annotations.NotNull;

public interface CssTermList extends CssElement {
  @NotNull
  CssTerm[] getTerms();
}
