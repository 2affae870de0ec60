// Stand-in for the host IDE's ResolveResult: an element a reference resolves to, and whether it is a valid target.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface ResolveResult {
  ResolveResult[] EMPTY_ARRAY = new ResolveResult[0];

  @Nullable
  PsiElement getElement();

  boolean isValidResult();
}
