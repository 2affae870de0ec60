// Stand-in for the host IDE's PsiRecursiveElementWalkingVisitor: visits an element and then its children, depth first, until stopWalking.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiRecursiveElementWalkingVisitor extends PsiElementVisitor {
  private boolean myStopped;

  @Override
  public void visitElement(@NotNull PsiElement element) {
    for (PsiElement child : element.getChildren()) {
      if (myStopped) return;
      child.accept(this);
    }
  }

  public void stopWalking() {
    myStopped = true;
  }
}
