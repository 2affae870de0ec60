// Stand-in for the host IDE's ModuleUtilCore: the module a file or element belongs to.
package com.intellij.openapi.module;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModuleUtilCore {
  @Nullable
  public static Module findModuleForPsiElement(@NotNull PsiElement element) {
    throw new UnsupportedOperationException("SASS-2");
  }
}
