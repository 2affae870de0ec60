/*
 * Gives SCSS code names for node types. Every constant except SCSS_STYLESHEET is the very object
 * from SASSElementTypes or CssElementTypes, so a node built by either parser matches both names.
 * SCSS_STYLESHEET is new and belongs to SCSSLanguage.
 */
package org.jetbrains.plugins.scss;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssStyleSheetElementType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.sass.psi.SASSElementTypes;

/**
 * SCSS names of the node types: the Sass ones, so one tree serves the code of both syntaxes.
 */
public interface SCSSElementTypes {
  CssStyleSheetElementType SCSS_STYLESHEET = new CssStyleSheetElementType("SCSS_STYLESHEET", SCSSLanguage.INSTANCE);
  IElementType MAP = SASSElementTypes.MAP;
  IElementType MAP_ENTRY = SASSElementTypes.MAP_ENTRY;
  IElementType SCSS_AT_ROOT_QUERY = SASSElementTypes.AT_ROOT_QUERY;
  IElementType SCSS_AT_ROOT_QUERY_VALUE = SASSElementTypes.AT_ROOT_QUERY_VALUE;
  IElementType SCSS_FUNCTION_BODY = SASSElementTypes.FUNCTION_BODY;
  IElementType SCSS_MIXIN_DECLARATION = SASSElementTypes.MIXIN;
  IElementType SCSS_OPERATION = SASSElementTypes.EXPRESSION;
  /**
   * This is the CSS parenthesis node, not a Sass type.
   */
  IElementType SCSS_PARENTHESIS_EXPRESSION = CssElementTypes.CSS_PARENTHESIS;
  IElementType SCSS_PROPERTY_RULESET = SASSElementTypes.PROPERTY_RULESET;
}
