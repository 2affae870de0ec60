// Stand-in for the host IDE's CompletionUtil. The stand-in completes in the file itself, not in a copy, so an
// element is its own original.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class CompletionUtil {
  @NotNull
  public static <T extends PsiElement> T getOriginalElement(@NotNull T element) {
    return element;
  }
}
