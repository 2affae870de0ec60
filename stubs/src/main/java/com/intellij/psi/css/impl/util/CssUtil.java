// Stand-in for the host IDE's CssUtil: the files a style sheet sees (itself and its imports).
package com.intellij.psi.css.impl.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class CssUtil {
  /** The files the file imports, directly or (with recursive) through other imports. */
  @NotNull
  public static Collection<VirtualFile> getImportedFiles(@NotNull PsiFile file, @NotNull PsiElement context, boolean recursive) {
    throw new UnsupportedOperationException("SASS-2");
  }

  /** The scope in which names used at the element are completed and resolved. */
  @NotNull
  public static GlobalSearchScope getCompletionAndResolvingScopeForElement(@NotNull PsiElement element) {
    throw new UnsupportedOperationException("SASS-2");
  }
}
