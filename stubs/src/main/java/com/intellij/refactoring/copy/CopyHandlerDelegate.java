// Stand-in for the host IDE's CopyHandlerDelegate: a copyHandler extension, asked when PSI elements are copied and pasted
// onto a project folder or file.
package com.intellij.refactoring.copy;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface CopyHandlerDelegate {
  /** Whether this handler copies the elements into the target. */
  boolean canCopy(@NotNull PsiElement[] elements, @NotNull PsiElement target);

  void doCopy(@NotNull PsiElement[] elements, @NotNull PsiElement target);
}
