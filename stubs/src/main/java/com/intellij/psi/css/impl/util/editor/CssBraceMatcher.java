// Stand-in for the host IDE's CSS brace matcher: parentheses, brackets and braces; a closing brace is typed ahead
// before whitespace, a separator or a closing token.
package com.intellij.psi.css.impl.util.editor;

import com.intellij.lang.BracePair;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssBraceMatcher implements PairedBraceMatcher {
  private static final BracePair[] PAIRS = {
    new BracePair(CssElementTypes.CSS_LPAREN, CssElementTypes.CSS_RPAREN, false),
    new BracePair(CssElementTypes.CSS_LBRACKET, CssElementTypes.CSS_RBRACKET, false),
    new BracePair(CssElementTypes.CSS_LBRACE, CssElementTypes.CSS_RBRACE, true)};
  private static final TokenSet ALLOWED_BEFORE = TokenSet.orSet(CssElementTypes.WHITESPACES, TokenSet.create(
    CssElementTypes.CSS_SEMICOLON, CssElementTypes.CSS_COMMA, CssElementTypes.CSS_RPAREN, CssElementTypes.CSS_RBRACKET,
    CssElementTypes.CSS_RBRACE));

  @Override
  public BracePair[] getPairs() {
    return PAIRS;
  }

  @Override
  public boolean isPairedBracesAllowedBeforeType(@NotNull IElementType lbraceType, @Nullable IElementType type) {
    return type == null || ALLOWED_BEFORE.contains(type);
  }

  @Override
  public int getCodeConstructStart(PsiFile file, int openingBraceOffset) {
    return openingBraceOffset;
  }
}
