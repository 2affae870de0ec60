/*
 * Declares the text attribute keys used for Sass and SCSS highlighting, one for each kind of
 * token. Each key is created by external name alone, with no fallback key, so its look comes from
 * colour scheme entries of that name.
 */
package org.jetbrains.plugins.sass.highlighting;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * Colour keys of Sass and SCSS tokens.
 */
public class SassScssHighlightingColors {
  /**
   * Colour schemes store their settings under these external names, so renaming one drops any
   * colour set for it.
   */
  public static final TextAttributesKey MIXIN = createTextAttributesKey("SASS_MIXIN");
  public static final TextAttributesKey ID_SELECTOR = createTextAttributesKey("SASS_ID_SELECTOR");
  public static final TextAttributesKey IDENTIFIER = createTextAttributesKey("SASS_IDENTIFIER");
  public static final TextAttributesKey STRING = createTextAttributesKey("SASS_STRING");
  public static final TextAttributesKey NUMBER = createTextAttributesKey("SASS_NUMBER");
  public static final TextAttributesKey VARIABLE = createTextAttributesKey("SASS_VARIABLE");
  public static final TextAttributesKey EXTEND = createTextAttributesKey("SASS_EXTEND");
  public static final TextAttributesKey IMPORTANT = createTextAttributesKey("SASS_IMPORTANT");
  /**
   * GLOBAL, DEFAULT, DYNAMIC and OPTIONAL each get their own key instead of sharing IMPORTANT's.
   */
  public static final TextAttributesKey GLOBAL = createTextAttributesKey("SASS_GLOBAL");
  public static final TextAttributesKey DEFAULT = createTextAttributesKey("SASS_DEFAULT");
  public static final TextAttributesKey DYNAMIC = createTextAttributesKey("SASS_DYNAMIC");
  public static final TextAttributesKey OPTIONAL = createTextAttributesKey("SASS_OPTIONAL");
  /**
   * PROPERTY_NAME, PROPERTY_VALUE and TAG_NAME are named like the token types that
   * SASSHighlighterLexer gives identifiers according to their place on a line.
   */
  public static final TextAttributesKey PROPERTY_NAME = createTextAttributesKey("SASS_PROPERTY_NAME");
  public static final TextAttributesKey PROPERTY_VALUE = createTextAttributesKey("SASS_PROPERTY_VALUE");
  public static final TextAttributesKey TAG_NAME = createTextAttributesKey("SASS_TAG_NAME");
  public static final TextAttributesKey FUNCTION = createTextAttributesKey("SASS_FUNCTION");
  public static final TextAttributesKey URL = createTextAttributesKey("SASS_URL");
  /**
   * COLOR and PSEUDO likewise match CSS_COLOR and CSS_PSEUDO, which that lexer gives to hashes in
   * values and to names after a colon on selector lines.
   */
  public static final TextAttributesKey COLOR = createTextAttributesKey("SASS_COLOR");
  public static final TextAttributesKey PSEUDO = createTextAttributesKey("SASS_PSEUDO");
  public static final TextAttributesKey UNICODE_RANGE = createTextAttributesKey("SASS_UNICODE_RANGE");
  /**
   * Each bracket pair and separator has its own key, so a scheme can colour them separately.
   */
  public static final TextAttributesKey PARENTHESES = createTextAttributesKey("SASS_PARENTHESES");
  public static final TextAttributesKey BRACES = createTextAttributesKey("SASS_BRACES");
  public static final TextAttributesKey BRACKETS = createTextAttributesKey("SASS_BRACKETS");
  public static final TextAttributesKey DOT = createTextAttributesKey("SASS_DOT");
  public static final TextAttributesKey COLON = createTextAttributesKey("SASS_COLON");
  public static final TextAttributesKey COMMA = createTextAttributesKey("SASS_COMMA");
  public static final TextAttributesKey SEMICOLON = createTextAttributesKey("SASS_SEMICOLON");
  public static final TextAttributesKey INTERPOLATION = createTextAttributesKey("SASS_INTERPOLATION");
  public static final TextAttributesKey BAD_CHARACTER = createTextAttributesKey("SASS_BAD_CHARACTER");
  public static final TextAttributesKey COMMENT = createTextAttributesKey("SASS_COMMENT");
  public static final TextAttributesKey KEYWORD = createTextAttributesKey("SASS_KEYWORD");
  public static final TextAttributesKey OPERATORS = createTextAttributesKey("SASS_OPERATORS");
}
