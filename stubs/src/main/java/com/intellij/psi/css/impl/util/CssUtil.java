// Stand-in for the host IDE's CssUtil: the files a style sheet sees (itself and its imports).
package com.intellij.psi.css.impl.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

public class CssUtil {
  /** The scope in which names used at the element are completed and resolved. */
  @NotNull
  public static GlobalSearchScope getCompletionAndResolvingScopeForElement(@NotNull PsiElement element) {
    throw new UnsupportedOperationException("SASS-2");
  }
}
