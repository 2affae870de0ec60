// Stand-in for the host IDE's CssTerm: one term of a value.
package com.intellij.psi.css;

import com.intellij.psi.tree.IElementType;

public interface CssTerm extends CssElement {
  /** The kind of term (number, length, toggle...). */
  IElementType getTermType();
}
