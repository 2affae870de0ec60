// Stand-in for the host IDE's PsiTreeUtil: walks the PSI tree.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  /** The deepest first descendant of {@code element}, or the element itself if it has no children. */
  @NotNull
  public static PsiElement firstChild(@NotNull PsiElement element) {
    PsiElement current = element;
    while (current.getFirstChild() != null) current = current.getFirstChild();
    return current;
  }
}
