// Stand-in for the host IDE's CssTermListImpl: the terms of a value.
package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

public class CssTermListImpl extends ASTWrapperPsiElement implements CssTermList {
  public CssTermListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public CssTerm[] getTerms() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, CssTerm.class).toArray(new CssTerm[0]);
  }
}
