/*
 * Re-exports four Sass token types and the comment set under SCSS names. Because they are the same
 * instances, identity checks match tokens from either lexer mode.
 */
package org.jetbrains.plugins.scss.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.sass.psi.SASSTokenTypes;

/**
 * SCSS names of the Sass token types: the same types.
 */
public interface SCSSTokenTypes {
  TokenSet COMMENTS = SASSTokenTypes.COMMENTS;
  IElementType VARIABLE = SASSTokenTypes.VARIABLE;
  IElementType INTERPOLATION_PREFIX = SASSTokenTypes.INTERPOLATION_PREFIX;
  IElementType INTERPOLATION_SUFFIX = SASSTokenTypes.INTERPOLATION_SUFFIX;
  IElementType OPTIONAL = SASSTokenTypes.OPTIONAL;
}
