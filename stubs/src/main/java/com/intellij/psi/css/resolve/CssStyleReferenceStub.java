// Stand-in for the host IDE's CssStyleReferenceStub: a reference to a class or id written in an element,
// standing for a name that has no declaration to resolve to.
package com.intellij.psi.css.resolve;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;

public class CssStyleReferenceStub implements PsiReference {
  private final PsiElement myElement;

  public CssStyleReferenceStub(@NotNull PsiElement element, @NotNull TextRange range) {
    myElement = element;
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public PsiElement resolve() {
    return null;
  }
}
