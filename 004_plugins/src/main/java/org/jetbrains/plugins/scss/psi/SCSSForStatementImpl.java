/*
 * Gives the syntax node of a @for loop a PSI element typed as a SassScssStatement, with no
 * behavior of its own.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * A @for loop.
 */
public class SCSSForStatementImpl extends ASTWrapperPsiElement implements SassScssStatement {
  public SCSSForStatementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
