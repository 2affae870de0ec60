// Stand-in for the host IDE's FileReferenceSet: the references to the parts of a path written in an element.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class FileReferenceSet {
  private final PsiElement myElement;

  public FileReferenceSet(@NotNull PsiElement element) {
    myElement = element;
  }

  @NotNull
  public PsiElement getElement() {
    return myElement;
  }

  @NotNull
  public FileReference getReference(int index) {
    throw new UnsupportedOperationException("SASS-2");
  }
}
