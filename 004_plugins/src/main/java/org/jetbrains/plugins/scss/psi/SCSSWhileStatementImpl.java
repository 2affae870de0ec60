/*
 * Gives the syntax node of a @while loop a PSI element typed as a SassScssStatement, with no
 * behavior of its own.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * A @while loop.
 */
public class SCSSWhileStatementImpl extends ASTWrapperPsiElement implements SassScssStatement {
  public SCSSWhileStatementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
