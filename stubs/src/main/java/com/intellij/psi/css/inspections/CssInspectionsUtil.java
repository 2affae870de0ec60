// Stand-in for the host IDE's CssInspectionsUtil: shared checks of the CSS inspections.
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class CssInspectionsUtil {
  /** Reports the element when its reference resolves only by name, to a declaration in a file that is not imported. */
  public static void checkForProperlyResolving(@NotNull PsiElement element, @NotNull ProblemsHolder holder, @NotNull String message) {
    checkForProperlyResolving(element, element, holder, message);
  }

  /** As above, with the problem placed on another element (the name, say). */
  public static void checkForProperlyResolving(@NotNull PsiElement element, @NotNull PsiElement problemElement,
                                               @NotNull ProblemsHolder holder, @NotNull String message) {
    throw new UnsupportedOperationException("SASS-2");
  }
}
