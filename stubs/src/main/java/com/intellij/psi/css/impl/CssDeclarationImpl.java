// Stand-in for the host IDE's CssDeclarationImpl: a declaration of a property and its value.
package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssDeclaration;
import org.jetbrains.annotations.NotNull;

public class CssDeclarationImpl extends ASTWrapperPsiElement implements CssDeclaration {
  public CssDeclarationImpl(@NotNull ASTNode node) {
    super(node);
  }
}
