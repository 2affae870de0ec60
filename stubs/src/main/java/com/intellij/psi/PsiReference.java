// Stand-in for the host IDE's PsiReference: a use of a name in an element that resolves to a declaration.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  @NotNull
  PsiElement getElement();

  @Nullable
  PsiElement resolve();
}
