// Stand-in for the host IDE's CSS highlighter colour keys.
package com.intellij.psi.css.impl.util;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public class CssHighlighter {
  public static final TextAttributesKey CSS_COMMENT = createTextAttributesKey("CSS.COMMENT");
  public static final TextAttributesKey CSS_KEYWORD = createTextAttributesKey("CSS.KEYWORD");
  public static final TextAttributesKey CSS_OPERATORS = createTextAttributesKey("CSS.OPERATORS");
  public static final TextAttributesKey CSS_IDENT = createTextAttributesKey("CSS.IDENT");
  public static final TextAttributesKey CSS_STRING = createTextAttributesKey("CSS.STRING");
  public static final TextAttributesKey CSS_NUMBER = createTextAttributesKey("CSS.NUMBER");
  public static final TextAttributesKey CSS_IMPORTANT = createTextAttributesKey("CSS.IMPORTANT");
  public static final TextAttributesKey CSS_PROPERTY_NAME = createTextAttributesKey("CSS.PROPERTY_NAME");
  public static final TextAttributesKey CSS_PROPERTY_VALUE = createTextAttributesKey("CSS.PROPERTY_VALUE");
  public static final TextAttributesKey CSS_TAG_NAME = createTextAttributesKey("CSS.TAG_NAME");
  public static final TextAttributesKey CSS_FUNCTION = createTextAttributesKey("CSS.FUNCTION");
  public static final TextAttributesKey CSS_URL = createTextAttributesKey("CSS.URL");
}
