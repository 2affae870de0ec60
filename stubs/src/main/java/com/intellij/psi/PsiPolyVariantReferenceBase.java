// Stand-in for the host IDE's PsiPolyVariantReferenceBase: a poly-variant reference held by an element; it resolves
// when exactly one valid result is found.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiPolyVariantReferenceBase<T extends PsiElement> implements PsiPolyVariantReference {
  protected final T myElement;

  protected PsiPolyVariantReferenceBase(@NotNull T element) {
    myElement = element;
  }

  @NotNull
  @Override
  public T getElement() {
    return myElement;
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 && results[0].isValidResult() ? results[0].getElement() : null;
  }

  @NotNull
  public Object[] getVariants() {
    throw new UnsupportedOperationException("SASS-2");
  }

  protected TextRange calculateDefaultRangeInElement() {
    throw new UnsupportedOperationException("SASS-2");
  }

  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    throw new UnsupportedOperationException("SASS-2");
  }
}
