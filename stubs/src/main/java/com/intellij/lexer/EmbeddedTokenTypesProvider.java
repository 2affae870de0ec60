// Stand-in for the host IDE's EmbeddedTokenTypesProvider: names the element type that a named embedded block parses as.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

public interface EmbeddedTokenTypesProvider {
  String getName();

  IElementType getElementType();
}
