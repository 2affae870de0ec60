// Stand-in for the host IDE's CssFunction: a function call in a value.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CssFunction extends CssElement {
  @NotNull
  String getName();

  @Nullable
  PsiElement getNameIdentifier();
}
