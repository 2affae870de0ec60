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

  /** The nearest strict ancestor of one of the classes. */
  @Nullable
  @SafeVarargs
  public static <T extends PsiElement> T getParentOfType(@Nullable PsiElement element, @NotNull Class<? extends T>... classes) {
    return element == null ? null : getNonStrictParentOfType(element.getParent(), classes);
  }

  @Nullable
  public static <T extends PsiElement> T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> type, boolean strict) {
    return element == null ? null : getNonStrictParentOfType(strict ? element.getParent() : element, type);
  }

  /** The element itself or its nearest ancestor of one of the classes. */
  @SuppressWarnings("unchecked")
  @Nullable
  @SafeVarargs
  public static <T extends PsiElement> T getNonStrictParentOfType(@Nullable PsiElement element, @NotNull Class<? extends T>... classes) {
    // This climbs past the file into its folders; the IDE's PsiTreeUtil stops at the PsiFile and
    // gives null.
    for (PsiElement current = element; current != null; current = current.getParent()) {
      for (Class<? extends T> type : classes) if (type.isInstance(current)) return (T)current;
    }
    return null;
  }

  public static boolean isAncestor(@Nullable PsiElement ancestor, @NotNull PsiElement element, boolean strict) {
    if (ancestor == null) return false;
    for (PsiElement current = strict ? element.getParent() : element; current != null; current = current.getParent()) {
      if (current == ancestor) return true;
    }
    return false;
  }

  /** The first later sibling of the class. */
  @Nullable
  public static <T extends PsiElement> T getNextSiblingOfType(@Nullable PsiElement element, @NotNull Class<T> type) {
    PsiElement parent = element == null ? null : element.getParent();
    if (parent == null) return null;
    boolean after = false;
    for (PsiElement sibling : parent.getChildren()) {
      if (after && type.isInstance(sibling)) return type.cast(sibling);
      after |= sibling == element;
    }
    return null;
  }
}
