package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * An @include (or +) of a mixin.
 */
public class SassScssInclude extends ASTWrapperPsiElement {
  public SassScssInclude(@NotNull ASTNode node) {
    super(node);
  }

  public String getName() {
    throw new UnsupportedOperationException("SASS-2");
  }

  /** The mixin name token. */
  public PsiElement getNameIdentifier() {
    throw new UnsupportedOperationException("SASS-2");
  }
}
