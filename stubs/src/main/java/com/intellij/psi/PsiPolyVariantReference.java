// Stand-in for the host IDE's PsiPolyVariantReference: a reference that may resolve to several declarations.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiPolyVariantReference extends PsiReference {
  @NotNull
  ResolveResult[] multiResolve(boolean incompleteCode);
}
