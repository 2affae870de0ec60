// Stand-in for the host IDE's MoveHandlerDelegate: a moveHandler extension, asked when PSI elements are cut and pasted, or
// dragged and dropped, onto a project folder or file.
package com.intellij.refactoring.move;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface MoveHandlerDelegate {
  /** Whether this handler moves the elements into the target. */
  boolean canMove(@NotNull PsiElement[] elements, @NotNull PsiElement target);

  void doMove(@NotNull PsiElement[] elements, @NotNull PsiElement target);
}
