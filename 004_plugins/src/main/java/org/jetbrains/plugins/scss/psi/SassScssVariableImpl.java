package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A use or declaration of a variable ($name).
 */
public class SassScssVariableImpl extends ASTWrapperPsiElement {
  public SassScssVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  /** The name without the dollar sign. */
  @NotNull
  public String getName() {
    return getText().substring(1);
  }

  public PsiElement setName(@NotNull String name) {
    throw new UnsupportedOperationException("SASS-2");
  }
}
