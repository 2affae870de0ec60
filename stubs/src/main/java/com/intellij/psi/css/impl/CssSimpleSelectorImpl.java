// Stand-in for the host IDE's CssSimpleSelectorImpl: a simple selector.
package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssSimpleSelector;
import org.jetbrains.annotations.NotNull;

public class CssSimpleSelectorImpl extends ASTWrapperPsiElement implements CssSimpleSelector {
  public CssSimpleSelectorImpl(@NotNull ASTNode node) {
    super(node);
  }
}
