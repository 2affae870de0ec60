// Stand-in for the host IDE's CssTermTypes: the kinds of CSS terms.
package com.intellij.psi.css.impl;

import com.intellij.psi.tree.IElementType;

public interface CssTermTypes {
  IElementType TOGGLE = new IElementType("TOGGLE", null);
}
