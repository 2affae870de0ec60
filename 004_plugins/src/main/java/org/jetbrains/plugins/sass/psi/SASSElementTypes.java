/*
 * Node types the Sass and SCSS parsers build and that SASSParserDefinition.createElement maps to
 * PSI classes. Every type created here belongs to SASSLanguage. Because DECLARATION and TERM_LIST
 * are the CSS objects themselves, identity checks against CssElementTypes match Sass declarations
 * too. SCSSElementTypes exposes several of these same objects under SCSS names.
 */
package org.jetbrains.plugins.sass.psi;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssStyleSheetElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.plugins.sass.SASSLanguage;

/**
 * Node types of Sass and SCSS trees. Blocks and function bodies are parsed lazily, when first opened; a declaration
 * and a term list are the CSS ones.
 */
public interface SASSElementTypes {
  /**
   * createElement gives this node CssBlockImpl PSI, so a Sass block looks like a CSS block to PSI
   * code.
   */
  ILazyParseableElementType DECLARATION_BLOCK = new ILazyParseableElementType("DECLARATION_BLOCK", SASSLanguage.INSTANCE);
  /**
   * Gets SassScssFunctionBodyImpl PSI; SCSSElementTypes calls it SCSS_FUNCTION_BODY.
   */
  ILazyParseableElementType FUNCTION_BODY = new ILazyParseableElementType("FUNCTION_BODY", SASSLanguage.INSTANCE);
  /** A whole Sass style sheet; also what an embedded "sass" block parses as. */
  CssStyleSheetElementType SASS_STYLESHEET = new CssStyleSheetElementType("SASS_STYLESHEET", SASSLanguage.INSTANCE);
  /**
   * This is an alias, not a new type: == against CSS_DECLARATION is true for it.
   */
  IElementType DECLARATION = CssElementTypes.CSS_DECLARATION;
  IElementType TERM_LIST = CssElementTypes.CSS_TERM_LIST;
  /**
   * AT_ROOT gets CssAtRuleImpl PSI. The two query types have no branch in createElement and become
   * ASTWrapperPsiElement.
   */
  IElementType AT_ROOT = new IElementType("AT_ROOT", SASSLanguage.INSTANCE);
  IElementType AT_ROOT_QUERY = new IElementType("AT_ROOT_QUERY", SASSLanguage.INSTANCE);
  IElementType AT_ROOT_QUERY_VALUE = new IElementType("AT_ROOT_QUERY_VALUE", SASSLanguage.INSTANCE);
  IElementType CONTENT_STATEMENT = new IElementType("CONTENT_STATEMENT", SASSLanguage.INSTANCE);
  IElementType DEBUG_STATEMENT = new IElementType("DEBUG_STATEMENT", SASSLanguage.INSTANCE);
  IElementType WARN_STATEMENT = new IElementType("WARN_STATEMENT", SASSLanguage.INSTANCE);
  IElementType ERROR_STATEMENT = new IElementType("ERROR_STATEMENT", SASSLanguage.INSTANCE);
  IElementType EACH_STATEMENT = new IElementType("EACH_STATEMENT", SASSLanguage.INSTANCE);
  IElementType FOR_STATEMENT = new IElementType("FOR_STATEMENT", SASSLanguage.INSTANCE);
  IElementType IF_STATEMENT = new IElementType("IF_STATEMENT", SASSLanguage.INSTANCE);
  IElementType WHILE_STATEMENT = new IElementType("WHILE_STATEMENT", SASSLanguage.INSTANCE);
  /**
   * Gets SCSSOperationImpl PSI; SCSSElementTypes calls it SCSS_OPERATION.
   */
  IElementType EXPRESSION = new IElementType("EXPRESSION", SASSLanguage.INSTANCE);
  IElementType EXTEND = new IElementType("EXTEND", SASSLanguage.INSTANCE);
  IElementType FUNCTION_DECLARATION = new IElementType("FUNCTION_DECLARATION", SASSLanguage.INSTANCE);
  IElementType INCLUDE = new IElementType("INCLUDE", SASSLanguage.INSTANCE);
  IElementType INTERPOLATION = new IElementType("INTERPOLATION", SASSLanguage.INSTANCE);
  /**
   * MAP, MAP_ENTRY, PARAMETER, PARAMETER_LIST and RETURN_STATEMENT all fall through to
   * ASTWrapperPsiElement in createElement.
   */
  IElementType MAP = new IElementType("MAP", SASSLanguage.INSTANCE);
  IElementType MAP_ENTRY = new IElementType("MAP_ENTRY", SASSLanguage.INSTANCE);
  IElementType MIXIN = new IElementType("MIXIN", SASSLanguage.INSTANCE);
  IElementType PARAMETER = new IElementType("PARAMETER", SASSLanguage.INSTANCE);
  IElementType PARAMETER_LIST = new IElementType("PARAMETER_LIST", SASSLanguage.INSTANCE);
  IElementType PLACEHOLDER_SELECTOR = new IElementType("PLACEHOLDER_SELECTOR", SASSLanguage.INSTANCE);
  IElementType PROPERTY_RULESET = new IElementType("PROPERTY_RULESET", SASSLanguage.INSTANCE);
  IElementType RETURN_STATEMENT = new IElementType("RETURN_STATEMENT", SASSLanguage.INSTANCE);
  IElementType VARIABLE = new IElementType("VARIABLE", SASSLanguage.INSTANCE);
  IElementType VARIABLE_DECLARATION = new IElementType("VARIABLE_DECLARATION", SASSLanguage.INSTANCE);
}
