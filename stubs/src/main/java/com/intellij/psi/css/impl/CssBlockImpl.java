// Stand-in for the host IDE's CSS declaration block element: the PSI of a block's node.
package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.CssBlock;
import org.jetbrains.annotations.NotNull;

public class CssBlockImpl extends ASTWrapperPsiElement implements CssBlock {
  public CssBlockImpl(@NotNull ASTNode node) {
    super(node);
  }
}
