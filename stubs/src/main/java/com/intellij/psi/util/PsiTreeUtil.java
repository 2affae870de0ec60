// Stand-in for the host IDE's PsiTreeUtil: walks the PSI tree.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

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

  /** The direct children of {@code element} of the given class. */
  @NotNull
  public static <T extends PsiElement> List<T> getChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child : element.getChildren()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  /** The first descendant of {@code element} of the given class, depth first. */
  @Nullable
  public static <T extends PsiElement> T findChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child : element.getChildren()) {
      T found = aClass.isInstance(child) ? aClass.cast(child) : findChildOfType(child, aClass);
      if (found != null) return found;
    }
    return null;
  }
}
