package org.jetbrains.plugins.scss.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.sass.parser.SASSParser;
import org.jetbrains.plugins.scss.SCSSElementTypes;

/**
 * The SCSS parser: the Sass grammar over the brace syntax. A "{", "}" or ";" ends a line, and the brace depth is the
 * indent, so the rules of the indented syntax read the same statements and blocks; the file's style sheet is a lazy
 * SCSS_STYLESHEET. A declaration needs whitespace after its colon, as in the indented syntax, or it reads as a selector.
 */
public class SCSSParser extends SASSParser {
  @Override
  protected void parseRoot(IElementType root) {
    if (root != SCSSParserDefinition.SCSS_FILE) {
      super.parseRoot(root);
      return;
    }
    PsiBuilder.Marker rootMarker = mark();
    PsiBuilder.Marker stylesheet = mark();
    while (!eof()) advance();
    collapse(stylesheet, SCSSElementTypes.SCSS_STYLESHEET);
    stylesheet.setCustomEdgeTokenBinders(WhitespacesBinders.GREEDY_LEFT_BINDER, WhitespacesBinders.GREEDY_RIGHT_BINDER);
    done(rootMarker, root);
  }

  @Override
  protected boolean isEol(IElementType rawType) {
    return SCSSParserDefinition.STATEMENT_DELIMITERS.contains(rawType);
  }

  /** The number of braces open before the current token. */
  @Override
  public int getCurrentIndent() {
    if (eof()) return 0;
    int depth = 0;
    for (int i = -1; rawLookup(i) != null; i--) {
      if (rawLookup(i) == CssElementTypes.CSS_LBRACE) depth++;
      if (rawLookup(i) == CssElementTypes.CSS_RBRACE) depth--;
    }
    return depth;
  }
}
