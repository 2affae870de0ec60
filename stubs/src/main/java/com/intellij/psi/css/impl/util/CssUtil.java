// Stand-in for the host IDE's CssUtil: the files a style sheet sees (itself, built-in libraries and its imports) and where
// names are looked up.
package com.intellij.psi.css.impl.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.IndexableSetContributor;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class CssUtil {
  /**
   * The file, the extra indexed files every style sheet sees (built-in libraries), and the files it imports (the last part of an import path resolves to them), directly or (with
   * recursive) through other imports.
   */
  @NotNull
  public static Collection<VirtualFile> getImportedFiles(@NotNull PsiFile file, @NotNull PsiElement context, boolean recursive) {
    Set<VirtualFile> result = new LinkedHashSet<>();
    if (file.getVirtualFile() != null) result.add(file.getVirtualFile());
    for (IndexableSetContributor contributor : IndexableSetContributor.EP_NAME.getExtensions()) {
      result.addAll(contributor.getAdditionalRootsToIndex());
    }
    collectImports(file, recursive, result);
    return result;
  }

  private static void collectImports(PsiElement element, boolean recursive, Set<VirtualFile> result) {
    for (PsiReference reference : element.getReferences()) {
      if (!(reference instanceof FileReference) || !((FileReference)reference).isLast()) continue;
      for (ResolveResult resolved : ((FileReference)reference).multiResolve(false)) {
        if (resolved.getElement() instanceof PsiFile && result.add(((PsiFile)resolved.getElement()).getVirtualFile()) && recursive) {
          collectImports(resolved.getElement(), true, result);
        }
      }
    }
    for (PsiElement child : element.getChildren()) collectImports(child, recursive, result);
  }

  /** The scope in which names used at the element are completed and resolved: the project's files. */
  @NotNull
  public static GlobalSearchScope getCompletionAndResolvingScopeForElement(@NotNull PsiElement element) {
    return GlobalSearchScope.allScope(element.getProject());
  }
}
