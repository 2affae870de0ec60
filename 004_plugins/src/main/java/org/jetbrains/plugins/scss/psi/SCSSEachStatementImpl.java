/*
 * Gives the syntax node of an @each loop a PSI element typed as a SassScssStatement, with no
 * behavior of its own.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * An @each loop.
 */
public class SCSSEachStatementImpl extends ASTWrapperPsiElement implements SassScssStatement {
  public SCSSEachStatementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
