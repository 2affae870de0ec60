// Stand-in for the host IDE's ModuleUtilCore: the module a file or element belongs to.
package com.intellij.openapi.module;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModuleUtilCore {
  /** The module whose content root holds the element's file; null for an element of no file or of an in-memory one. */
  @Nullable
  public static Module findModuleForPsiElement(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile == null) return null;
    for (Module module : ModuleManager.getInstance(element.getProject()).getModules()) {
      if (VfsUtilCore.isAncestor(module.getContentRoot(), virtualFile, false)) return module;
    }
    return null;
  }
}
