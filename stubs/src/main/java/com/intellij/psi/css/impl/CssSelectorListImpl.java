// Stand-in for the host IDE's CssSelectorListImpl: the selector list of a rule set.
package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssSelectorList;
import org.jetbrains.annotations.NotNull;

public class CssSelectorListImpl extends ASTWrapperPsiElement implements CssSelectorList {
  public CssSelectorListImpl(@NotNull ASTNode node) {
    super(node);
  }
}
