/*
 * Gives an @extend node a PSI element typed as a SassScssStatement. Placeholder selectors look for
 * this class among their ancestors to tell a use from a declaration.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * An @extend statement.
 */
public class SCSSExtendStatementImpl extends ASTWrapperPsiElement implements SassScssStatement {
  public SCSSExtendStatementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
