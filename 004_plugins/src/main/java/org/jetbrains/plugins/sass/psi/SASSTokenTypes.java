/*
 * Names the token types of both syntaxes. The first twelve constants are aliases of
 * CssElementTypes objects; the rest are new types of SASSLanguage. The TokenSets at the end group
 * tokens for the parser definition and the lexer: whitespace, comments, keywords and operators.
 * SCSSTokenTypes re-exports a few of these same objects under SCSS names.
 */
package org.jetbrains.plugins.sass.psi;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.sass.SASSLanguage;

/**
 * Token types of Sass and SCSS. Tokens that plain CSS has too are the CSS types themselves, so the CSS grammar and
 * the Sass rules see one type for one token.
 */
public interface SASSTokenTypes {
  /**
   * The lexer assigns these CSS types directly, so comparing its output with these names works by
   * object identity.
   */
  IElementType IDENTIFIER = CssElementTypes.CSS_IDENT;
  IElementType NUMBER = CssElementTypes.CSS_NUMBER;
  IElementType STRING = CssElementTypes.CSS_STRING;
  IElementType COLON = CssElementTypes.CSS_COLON;
  IElementType IMPORTANT = CssElementTypes.CSS_IMPORTANT;
  IElementType FUNCTION_TOKEN = CssElementTypes.CSS_FUNCTION_TOKEN;
  IElementType MINUS = CssElementTypes.CSS_MINUS;
  IElementType PLUS = CssElementTypes.CSS_PLUS;
  /**
   * The lexer's single-character table gives '*' and '/' these CSS types. A '/' followed by '*' or
   * '/' starts a comment instead.
   */
  IElementType MULTIPLY = CssElementTypes.CSS_ASTERISK;
  IElementType DIVIDE = CssElementTypes.CSS_SLASH;
  IElementType GREATER_THAN = CssElementTypes.CSS_GREATER;
  /**
   * In SCSS every whitespace run, line breaks included, gets this type; in .sass only spaces that
   * do not open a line get it.
   */
  IElementType WHITE_SPACE = CssElementTypes.CSS_WHITE_SPACE;
  /**
   * '&' is listed in OPERATORS as well.
   */
  IElementType AMPERSAND = new IElementType("AMPERSAND", SASSLanguage.INSTANCE);
  /**
   * AND, OR, NOT and ONLY come only from the exact lowercase bare words; NOT, ONLY and AND also
   * serve as media query keywords through SassTokenTypeProvider.
   */
  IElementType AND = new IElementType("AND", SASSLanguage.INSTANCE);
  IElementType AT_ROOT_TOKEN = new IElementType("AT_ROOT_TOKEN", SASSLanguage.INSTANCE);
  IElementType CONTENT = new IElementType("CONTENT", SASSLanguage.INSTANCE);
  IElementType DEBUG = new IElementType("DEBUG", SASSLanguage.INSTANCE);
  IElementType DEFAULT = new IElementType("DEFAULT", SASSLanguage.INSTANCE);
  IElementType DYNAMIC = new IElementType("DYNAMIC", SASSLanguage.INSTANCE);
  IElementType EACH = new IElementType("EACH", SASSLanguage.INSTANCE);
  IElementType ELSE = new IElementType("ELSE", SASSLanguage.INSTANCE);
  /**
   * EOL and INDENT occur only in indented mode.
   */
  IElementType EOL = new IElementType("EOL", SASSLanguage.INSTANCE);
  /**
   * EQQ is "=="; EQUALS is a lone "=" opening a .sass line. Any other "=" is CSS_EQ.
   */
  IElementType EQQ = new IElementType("EQQ", SASSLanguage.INSTANCE);
  IElementType EQUALS = new IElementType("EQUALS", SASSLanguage.INSTANCE);
  IElementType ERROR = new IElementType("ERROR", SASSLanguage.INSTANCE);
  IElementType EXTEND_TOKEN = new IElementType("EXTEND_TOKEN", SASSLanguage.INSTANCE);
  IElementType FOR = new IElementType("FOR", SASSLanguage.INSTANCE);
  IElementType FUNCTION_KEYWORD = new IElementType("FUNCTION_KEYWORD", SASSLanguage.INSTANCE);
  IElementType GE = new IElementType("GE", SASSLanguage.INSTANCE);
  IElementType GLOBAL = new IElementType("GLOBAL", SASSLanguage.INSTANCE);
  /**
   * A '#' that is neither followed by a name nor by '{'.
   */
  IElementType HASH_SIGN = new IElementType("HASH_SIGN", SASSLanguage.INSTANCE);
  IElementType IF = new IElementType("IF", SASSLanguage.INSTANCE);
  IElementType INCLUDE = new IElementType("INCLUDE", SASSLanguage.INSTANCE);
  IElementType INDENT = new IElementType("INDENT", SASSLanguage.INSTANCE);
  /**
   * "#{" opens an interpolation; a "}" becomes the suffix only while an interpolation is open.
   */
  IElementType INTERPOLATION_PREFIX = new IElementType("INTERPOLATION_PREFIX", SASSLanguage.INSTANCE);
  IElementType INTERPOLATION_SUFFIX = new IElementType("INTERPOLATION_SUFFIX", SASSLanguage.INSTANCE);
  IElementType LE = new IElementType("LE", SASSLanguage.INSTANCE);
  /**
   * A single '<'; a single '>' is CSS_GREATER under the GREATER_THAN alias.
   */
  IElementType LESS_THAN = new IElementType("LESS_THAN", SASSLanguage.INSTANCE);
  IElementType MIXIN = new IElementType("MIXIN", SASSLanguage.INSTANCE);
  IElementType NEQ = new IElementType("NEQ", SASSLanguage.INSTANCE);
  IElementType NOT = new IElementType("NOT", SASSLanguage.INSTANCE);
  IElementType ONLY = new IElementType("ONLY", SASSLanguage.INSTANCE);
  IElementType OPTIONAL = new IElementType("OPTIONAL", SASSLanguage.INSTANCE);
  IElementType OR = new IElementType("OR", SASSLanguage.INSTANCE);
  IElementType PROPERTY_NAME = new IElementType("PROPERTY_NAME", SASSLanguage.INSTANCE);
  IElementType PROPERTY_VALUE = new IElementType("PROPERTY_VALUE", SASSLanguage.INSTANCE);
  IElementType RETURN = new IElementType("RETURN", SASSLanguage.INSTANCE);
  IElementType TAG_NAME = new IElementType("TAG_NAME", SASSLanguage.INSTANCE);
  IElementType VARIABLE = new IElementType("VARIABLE", SASSLanguage.INSTANCE);
  IElementType WARN = new IElementType("WARN", SASSLanguage.INSTANCE);
  IElementType WHILE = new IElementType("WHILE", SASSLanguage.INSTANCE);

  /**
   * Both comment styles arrive as CSS_COMMENT, so one entry covers them.
   */
  TokenSet COMMENTS = TokenSet.create(CssElementTypes.CSS_COMMENT);
  /**
   * The lexer also uses this set: tokens in it do not clear the line-start flag and do not count
   * as the previous significant token.
   */
  TokenSet WHITESPACE_TOKENS = TokenSet.create(WHITE_SPACE, EOL, INDENT);
  /** Directives and the mixin signs; @mixin and @extend have colours of their own. */
  TokenSet KEYWORDS = TokenSet.create(AT_ROOT_TOKEN, CONTENT, DEBUG, WARN, ERROR, EACH, ELSE, FOR, IF, WHILE, FUNCTION_KEYWORD, RETURN,
                                      INCLUDE, EQUALS, CssElementTypes.CSS_ATKEYWORD, CssElementTypes.CSS_MEDIA_SYM,
                                      CssElementTypes.CSS_IMPORT_SYM, CssElementTypes.CSS_CHARSET_SYM, CssElementTypes.CSS_NAMESPACE_SYM,
                                      CssElementTypes.CSS_PAGE_SYM, CssElementTypes.CSS_FONTFACE_SYM, CssElementTypes.CSS_KEYFRAMES_SYM,
                                      CssElementTypes.CSS_SUPPORTS_SYM, CssElementTypes.CSS_DOCUMENT_SYM, CssElementTypes.CSS_REGION_SYM,
                                      CssElementTypes.CSS_SCOPE_SYM, CssElementTypes.CSS_VIEWPORT_SYM,
                                      CssElementTypes.CSS_COUNTER_STYLE_SYM, CssElementTypes.CSS_PAGE_MARGIN_SYM);
  /**
   * Mixes arithmetic, comparison, the boolean words, '&' and the CSS %, = and ~ tokens.
   */
  TokenSet OPERATORS = TokenSet.create(PLUS, MINUS, MULTIPLY, DIVIDE, EQQ, NEQ, GE, LE, GREATER_THAN, LESS_THAN, AND, OR, NOT,
                                       AMPERSAND, CssElementTypes.CSS_PERCENT, CssElementTypes.CSS_EQ, CssElementTypes.CSS_TILDA);
  /** Tokens that continue a name when glued to an identifier or interpolation, as in "item-#{$i}-x". */
  TokenSet TOKENS_AFTER_INTERPOLATION_OR_IDENT = TokenSet.create(IDENTIFIER, INTERPOLATION_PREFIX, MINUS, NUMBER);
}
