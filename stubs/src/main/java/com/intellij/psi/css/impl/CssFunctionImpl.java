// Stand-in for the host IDE's CSS function element: a call, named by its function token.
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
    PsiElement identifier = getNameIdentifier();
    return identifier == null ? "" : identifier.getText();
  }

  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    return getFirstChild();
  }
}
