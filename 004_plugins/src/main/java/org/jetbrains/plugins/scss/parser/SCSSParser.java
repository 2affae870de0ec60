package org.jetbrains.plugins.scss.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.plugins.sass.parser.SASSParser;
import org.jetbrains.plugins.sass.psi.SASSElementTypes;
import org.jetbrains.plugins.scss.SCSSElementTypes;

/**
 * The SCSS parser: the Sass grammar over the brace syntax. A "{", "}" or ";" ends a line, and the brace depth is the
 * indent, so the rules of the indented syntax read the same statements and blocks; the file's style sheet is a lazy
 * SCSS_STYLESHEET.
 */
public class SCSSParser extends SASSParser {
  /**
   * Whitespace plus the delimiters: the tokens the builder passes over, which done and collapse
   * walk back through.
   */
  private static final TokenSet SKIPPED = new SCSSParserDefinition().getWhitespaceTokens();
  /**
   * Brace depth at each marker's start, keyed by identity; only markers from mark() are here.
   */
  private final Map<PsiBuilder.Marker, Integer> myStartDepths = new IdentityHashMap<PsiBuilder.Marker, Integer>();
  /**
   * Block rebindings, run and then cleared at the next done or collapse.
   */
  private final List<Runnable> myBlockBindings = new ArrayList<Runnable>();

  @Override
  protected void parseRoot(IElementType root) {
    // Only SCSS_FILE is left unparsed here; every other root takes the Sass grammar.
    if (root != SCSSParserDefinition.SCSS_FILE) {
      super.parseRoot(root);
      return;
    }
    PsiBuilder.Marker rootMarker = mark();
    PsiBuilder.Marker stylesheet = mark();
    while (!eof()) advance();
    collapse(stylesheet, SCSSElementTypes.SCSS_STYLESHEET);
    // Leading and trailing whitespace and delimiters fall inside the stylesheet, so the file node
    // holds only it.
    stylesheet.setCustomEdgeTokenBinders(WhitespacesBinders.GREEDY_LEFT_BINDER, WhitespacesBinders.GREEDY_RIGHT_BINDER);
    done(rootMarker, root);
  }

  @Override
  protected boolean isEol(IElementType rawType) {
    return SCSSParserDefinition.STATEMENT_DELIMITERS.contains(rawType);
  }

  /** A statement that ends before any "{" is a declaration, whatever follows its colon; otherwise the indented syntax's rule holds. */
  @Override
  protected boolean isDeclarationColon() {
    // "a:hover {" reaches the "{" first and is left to the Sass rule. "color: red;" reaches ";"
    // first and is a declaration, as is a statement at the end of the file.
    for (int i = 1; rawLookup(i) != null; i++) {
      if (rawLookup(i) == CssElementTypes.CSS_LBRACE) return super.isDeclarationColon();
      if (rawLookup(i) == CssElementTypes.CSS_SEMICOLON || rawLookup(i) == CssElementTypes.CSS_RBRACE) return true;
    }
    return true;
  }

  /** The number of braces open before the current token. */
  @Override
  public int getCurrentIndent() {
    // At end of file the indent is zero, so every open block closes even without its "}".
    return eof() ? 0 : braceDepth();
  }

  private int braceDepth() {
    int depth = 0;
    // Walks back to the file start. "a { b { c" gives 2 at c, and a stray "}" can make it
    // negative.
    for (int i = -1; rawLookup(i) != null; i--) {
      if (rawLookup(i) == CssElementTypes.CSS_LBRACE) depth++;
      if (rawLookup(i) == CssElementTypes.CSS_RBRACE) depth--;
    }
    return depth;
  }

  @NotNull
  @Override
  public PsiBuilder.Marker mark() {
    final PsiBuilder.Marker marker = super.mark();
    myStartDepths.put(marker, braceDepth());
    return marker;
  }

  @Override
  public void done(@NotNull PsiBuilder.Marker marker, @NotNull IElementType type) {
    bindClosingBraces(marker, type);
    super.done(marker, type);
  }

  @Override
  public void collapse(@NotNull PsiBuilder.Marker marker, @NotNull IElementType type) {
    bindClosingBraces(marker, type);
    super.collapse(marker, type);
  }

  /**
   * The delimiters after an element pass over like whitespace, so its "}"s would fall outside it: an element takes those
   * closing the braces it opened, and a block also the ";"s before its own "}".
   */
  private void bindClosingBraces(final PsiBuilder.Marker marker, IElementType type) {
    // The Sass grammar gives a block its binders after closing it: the one made here goes on at the next element closed.
    for (Runnable binding : myBlockBindings) binding.run();
    myBlockBindings.clear();
    final Integer startDepth = myStartDepths.get(marker);
    // A marker not made through mark() has no start depth and keeps the default binders.
    if (startDepth == null) return;
    int endDepth = braceDepth();
    // Undoes the braces among the skipped tokens before the current one, giving the depth at the
    // element's last token.
    for (int i = -1; rawLookup(i) != null && SKIPPED.contains(rawLookup(i)); i--) {
      if (rawLookup(i) == CssElementTypes.CSS_RBRACE) endDepth++;
      if (rawLookup(i) == CssElementTypes.CSS_LBRACE) endDepth--;
    }
    // For "a { color: red; }" as a ruleset, the start is 0 and the end after "red" is 1, so
    // closing is 1 and the ruleset takes "; }".
    final int closing = endDepth - startDepth;
    final boolean block = type == SASSElementTypes.DECLARATION_BLOCK || type == SASSElementTypes.FUNCTION_BODY;
    // Default binders apply where there is no brace to take.
    if (closing <= 0 && !block) return;
    final WhitespacesAndCommentsBinder binder = new WhitespacesAndCommentsBinder() {
      @Override
      public int getEdgePosition(@NotNull List<IElementType> tokens, boolean atStreamEdge) {
        int edge = 0;
        int braces = 0;
        // A block stops at its own "}", one past those it must take.
        for (int i = 0; i < tokens.size() && braces < closing + (block ? 1 : 0); i++) {
          if (tokens.get(i) == CssElementTypes.CSS_RBRACE) braces++;
          if (tokens.get(i) == CssElementTypes.CSS_RBRACE && braces <= closing || tokens.get(i) == CssElementTypes.CSS_SEMICOLON && block) {
            edge = i + 1;
          }
        }
        return edge;
      }
    };
    // The null keeps the default left edge.
    marker.setCustomEdgeTokenBinders(null, binder);
    // The Sass grammar replaces a block's binders after closing it, so this one is set again
    // later.
    if (block) {
      myBlockBindings.add(new Runnable() {
        @Override
        public void run() {
          marker.setCustomEdgeTokenBinders(null, binder);
        }
      });
    }
  }
}
