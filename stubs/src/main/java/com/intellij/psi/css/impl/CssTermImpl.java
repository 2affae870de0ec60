// Stand-in for the host IDE's CSS term element: one term of a value.
package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class CssTermImpl extends ASTWrapperPsiElement implements CssTerm {
  public CssTermImpl(@NotNull ASTNode node) {
    super(node);
  }

  /** The type of the term's first node (a number, an identifier, a function...). */
  @Override
  public IElementType getTermType() {
    return getNode().getFirstChildNode().getElementType();
  }
}
