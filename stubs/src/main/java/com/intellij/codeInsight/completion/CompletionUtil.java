// Stand-in for the host IDE's CompletionUtil: maps an element of a completion copy back to the original.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public final class CompletionUtil {
  private CompletionUtil() {
  }

  /** The original of a completion copy of a file; any other element as it is. */
  @SuppressWarnings("unchecked")
  @Nullable
  public static <T extends PsiElement> T getOriginalOrSelf(@Nullable T psi) {
    return psi instanceof PsiFile ? (T)((PsiFile)psi).getOriginalFile() : psi;
  }
}
