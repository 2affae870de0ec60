// Stand-in for the host IDE's CompletionUtil. The stand-in completes in the file itself, not in a copy, so an
// element is its own original; a completion copy of a file maps back to its original file.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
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

  @NotNull
  public static <T extends PsiElement> T getOriginalElement(@NotNull T element) {
    return element;
  }
}
