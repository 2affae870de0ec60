/*
 * Represents one $name occurrence. It gives the name, a SassScssVariableReference, and dispatch to
 * visitSassScssVariable for SASSSCSSElementVisitor visitors.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.references.SassScssVariableReference;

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
    // Drops the leading character, so "$width" gives "width".
    return getText().substring(1);
  }

  public PsiElement setName(@NotNull String name) {
    // Renaming is refused: every call throws IncorrectOperationException naming the containing
    // file.
    throw new IncorrectOperationException("The syntax tree of " + getContainingFile().getName() + " cannot be changed");
  }

  @Override
  public PsiReference getReference() {
    // Builds a new reference object on each call; nothing is cached on the element.
    return new SassScssVariableReference(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SASSSCSSElementVisitor) ((SASSSCSSElementVisitor)visitor).visitSassScssVariable(this);
    else super.accept(visitor);
  }
}
