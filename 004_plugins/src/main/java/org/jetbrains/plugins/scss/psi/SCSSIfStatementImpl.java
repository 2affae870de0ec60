/*
 * Gives the syntax node of an @if statement a PSI element typed as a SassScssStatement, adding
 * nothing beyond the wrapped node.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * An @if statement with its @else branches.
 */
public class SCSSIfStatementImpl extends ASTWrapperPsiElement implements SassScssStatement {
  public SCSSIfStatementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
