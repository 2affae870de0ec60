/*
 * Customises brace matching for Sass and SCSS by extending the CSS matcher with interpolation
 * braces, more tokens before which paired braces may be inserted, and a construct start that stays
 * at the brace itself.
 */
package org.jetbrains.plugins.sass.editor;

import com.intellij.lang.BracePair;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.editor.CssBraceMatcher;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;

public class SassScssBraceMatcher extends CssBraceMatcher {
  /**
   * The third BracePair argument marks a pair as structural: curly braces and the SCSS
   * interpolation prefix/suffix are structural, while parentheses and brackets are not.
   */
  private static final BracePair[] BRACE_PAIRS = {
    new BracePair(CssElementTypes.CSS_LPAREN, CssElementTypes.CSS_RPAREN, false),
    new BracePair(CssElementTypes.CSS_LBRACKET, CssElementTypes.CSS_RBRACKET, false),
    new BracePair(CssElementTypes.CSS_LBRACE, CssElementTypes.CSS_RBRACE, true),
    new BracePair(SCSSTokenTypes.INTERPOLATION_PREFIX, SCSSTokenTypes.INTERPOLATION_SUFFIX, true),
  };

  @Override
  public BracePair[] getPairs() {
    return BRACE_PAIRS;
  }

  @Override
  public boolean isPairedBracesAllowedBeforeType(@NotNull IElementType lbraceType, @Nullable IElementType type) {
    // Auto-pairing is allowed wherever the CSS matcher allows it, and also before Sass or SCSS
    // comments, a closing interpolation suffix, or the Sass INDENT token.
    return super.isPairedBracesAllowedBeforeType(lbraceType, type) ||
           SASSTokenTypes.COMMENTS.contains(type) ||
           SCSSTokenTypes.COMMENTS.contains(type) ||
           SCSSTokenTypes.INTERPOLATION_SUFFIX == type ||
           SASSTokenTypes.INDENT == type;
  }

  @Override
  public int getCodeConstructStart(final PsiFile file, final int openingBraceOffset) {
    // Returns the brace offset unchanged, so there is no search back to a selector or at-rule.
    return openingBraceOffset;
  }
}
