/*
 * Maps the token types produced by the SASS highlighting lexer to the text attribute keys the
 * editor paints them with. A static initializer fills two maps once, at class load. mapping gives
 * the SASS-specific key for a type, and backwardCompatibility gives an older CSS key for a subset
 * of types. getTokenHighlights checks three token sets first, and otherwise combines the lookups
 * from both maps. getHighlightingLexer supplies the lexer whose token types are fed into it.
 */
package org.jetbrains.plugins.sass.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighter;
import com.intellij.psi.css.impl.util.scheme.CssElementDescriptorFactory2;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.lexer.SASSHighlighterLexer;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;

public class SASSSyntaxHighlighter extends SyntaxHighlighterBase {
  /**
   * The SASS key for each token type. Several types share one key: CSS_LPAREN and CSS_RPAREN both
   * map to PARENTHESES, and FUNCTION_TOKEN and CSS_URI_START both map to FUNCTION.
   */
  private static final Map<IElementType, TextAttributesKey> mapping = new HashMap<IElementType, TextAttributesKey>();

  /**
   * The CSS key placed ahead of the SASS key for the listed types. Types absent here, such as
   * VARIABLE or MIXIN, get a null lookup and so have only their SASS key.
   */
  private static final Map<IElementType, TextAttributesKey> backwardCompatibility = new HashMap<IElementType, TextAttributesKey>();

  static {
    mapping.put(SASSTokenTypes.MIXIN, SassScssHighlightingColors.MIXIN);
    mapping.put(CssElementTypes.CSS_HASH, SassScssHighlightingColors.ID_SELECTOR);
    mapping.put(SASSTokenTypes.IDENTIFIER, SassScssHighlightingColors.IDENTIFIER);
    mapping.put(SASSTokenTypes.STRING, SassScssHighlightingColors.STRING);
    mapping.put(SASSTokenTypes.NUMBER, SassScssHighlightingColors.NUMBER);
    mapping.put(SASSTokenTypes.VARIABLE, SassScssHighlightingColors.VARIABLE);
    mapping.put(SASSTokenTypes.EXTEND_TOKEN, SassScssHighlightingColors.EXTEND);
    mapping.put(SASSTokenTypes.IMPORTANT, SassScssHighlightingColors.IMPORTANT);
    mapping.put(SASSTokenTypes.GLOBAL, SassScssHighlightingColors.GLOBAL);
    mapping.put(SASSTokenTypes.DEFAULT, SassScssHighlightingColors.DEFAULT);
    mapping.put(SASSTokenTypes.DYNAMIC, SassScssHighlightingColors.DYNAMIC);
    mapping.put(SASSTokenTypes.OPTIONAL, SassScssHighlightingColors.OPTIONAL);
    mapping.put(SASSTokenTypes.PROPERTY_NAME, SassScssHighlightingColors.PROPERTY_NAME);
    mapping.put(SASSTokenTypes.PROPERTY_VALUE, SassScssHighlightingColors.PROPERTY_VALUE);
    mapping.put(SASSTokenTypes.TAG_NAME, SassScssHighlightingColors.TAG_NAME);
    mapping.put(SASSTokenTypes.FUNCTION_TOKEN, SassScssHighlightingColors.FUNCTION);
    mapping.put(CssElementTypes.CSS_URI_START, SassScssHighlightingColors.FUNCTION);
    mapping.put(CssElementTypes.CSS_URL, SassScssHighlightingColors.URL);
    mapping.put(CssElementTypes.CSS_COLOR, SassScssHighlightingColors.COLOR);
    mapping.put(CssElementTypes.CSS_PSEUDO, SassScssHighlightingColors.PSEUDO);
    mapping.put(CssElementTypes.CSS_UNICODE_RANGE, SassScssHighlightingColors.UNICODE_RANGE);
    mapping.put(CssElementTypes.CSS_LPAREN, SassScssHighlightingColors.PARENTHESES);
    mapping.put(CssElementTypes.CSS_RPAREN, SassScssHighlightingColors.PARENTHESES);
    mapping.put(CssElementTypes.CSS_LBRACE, SassScssHighlightingColors.BRACES);
    mapping.put(CssElementTypes.CSS_RBRACE, SassScssHighlightingColors.BRACES);
    mapping.put(CssElementTypes.CSS_LBRACKET, SassScssHighlightingColors.BRACKETS);
    mapping.put(CssElementTypes.CSS_RBRACKET, SassScssHighlightingColors.BRACKETS);
    mapping.put(CssElementTypes.CSS_PERIOD, SassScssHighlightingColors.DOT);
    mapping.put(CssElementTypes.CSS_COLON, SassScssHighlightingColors.COLON);
    mapping.put(CssElementTypes.CSS_COMMA, SassScssHighlightingColors.COMMA);
    mapping.put(CssElementTypes.CSS_SEMICOLON, SassScssHighlightingColors.SEMICOLON);
    mapping.put(SASSTokenTypes.INTERPOLATION_PREFIX, SassScssHighlightingColors.INTERPOLATION);
    mapping.put(SASSTokenTypes.INTERPOLATION_SUFFIX, SassScssHighlightingColors.INTERPOLATION);
    mapping.put(CssElementTypes.CSS_BAD_CHARACTER, SassScssHighlightingColors.BAD_CHARACTER);

    // old colors
    backwardCompatibility.put(CssElementTypes.CSS_HASH, CssHighlighter.CSS_IDENT);
    backwardCompatibility.put(SASSTokenTypes.IDENTIFIER, CssHighlighter.CSS_IDENT);
    backwardCompatibility.put(SASSTokenTypes.STRING, CssHighlighter.CSS_STRING);
    backwardCompatibility.put(SASSTokenTypes.NUMBER, CssHighlighter.CSS_NUMBER);
    backwardCompatibility.put(SASSTokenTypes.IMPORTANT, CssHighlighter.CSS_IMPORTANT);
    // DEFAULT falls back to the CSS !important key, while its SASS key stays separate from
    // IMPORTANT.
    backwardCompatibility.put(SASSTokenTypes.DEFAULT, CssHighlighter.CSS_IMPORTANT);

    backwardCompatibility.put(SASSTokenTypes.PROPERTY_NAME, CssHighlighter.CSS_PROPERTY_NAME);
    backwardCompatibility.put(SASSTokenTypes.PROPERTY_VALUE, CssHighlighter.CSS_PROPERTY_VALUE);
    backwardCompatibility.put(SASSTokenTypes.TAG_NAME, CssHighlighter.CSS_TAG_NAME);

    backwardCompatibility.put(SASSTokenTypes.FUNCTION_TOKEN, CssHighlighter.CSS_FUNCTION);
    backwardCompatibility.put(CssElementTypes.CSS_URI_START, CssHighlighter.CSS_FUNCTION);
    backwardCompatibility.put(CssElementTypes.CSS_URL, CssHighlighter.CSS_URL);
  }

  /**
   * Set membership is tested before the maps, so a token in COMMENTS, KEYWORDS or OPERATORS gets
   * that set's fixed CSS and SASS pair, and the maps are never read for it. The sets are checked
   * in that order, so a type in more than one set takes the first match.
   */
  @NotNull
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    if (SASSTokenTypes.COMMENTS.contains(tokenType)) {
      return pack(CssHighlighter.CSS_COMMENT, SassScssHighlightingColors.COMMENT);
    }
    else if (SASSTokenTypes.KEYWORDS.contains(tokenType)) {
      return pack(CssHighlighter.CSS_KEYWORD, SassScssHighlightingColors.KEYWORD);
    }
    else if (SASSTokenTypes.OPERATORS.contains(tokenType)) {
      return pack(CssHighlighter.CSS_OPERATORS, SassScssHighlightingColors.OPERATORS);
    }

    // Falls back to the maps, putting the CSS key first and the SASS key second. CSS_URL yields
    // CssHighlighter.CSS_URL followed by URL. CSS_LPAREN has no backward entry, so null goes first
    // with PARENTHESES. A type in neither map passes two nulls.
    return pack(backwardCompatibility.get(tokenType), mapping.get(tokenType));
  }

  /**
   * Builds a new lexer on each call and passes it the value identifiers from the CSS element
   * descriptor factory's shared instance.
   */
  @NotNull
  public Lexer getHighlightingLexer() {
    return new SASSHighlighterLexer(CssElementDescriptorFactory2.getInstance().getValueIdentifiers());
  }
}
