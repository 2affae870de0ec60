// Stand-in for the host IDE's SyntaxHighlighter: a lexer and the colour keys of each token type.
package com.intellij.openapi.fileTypes;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public interface SyntaxHighlighter {
  @NotNull
  Lexer getHighlightingLexer();

  @NotNull
  TextAttributesKey[] getTokenHighlights(IElementType tokenType);
}
