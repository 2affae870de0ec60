// Stand-in for the host IDE's SmartPsiElementPointer: a lasting pointer to an element.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public class SmartPsiElementPointer<E extends PsiElement> {
  private final E myElement;

  public SmartPsiElementPointer(E element) {
    myElement = element;
  }

  @Nullable
  public E getElement() {
    // The same element even once invalid; the IDE's pointer re-finds it or gives null.
    return myElement;
  }
}
