// Stand-in for the host IDE's CssFunctionImpl: a function call in a value, name and arguments.
package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssFunction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssFunctionImpl extends ASTWrapperPsiElement implements CssFunction {
  public CssFunctionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public String getName() {
    PsiElement name = getNameIdentifier();
    return name == null ? "" : name.getText();
  }

  /** The name token before the parenthesis. */
  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    return getFirstChild();
  }
}
