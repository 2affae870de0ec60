// Stand-in for the host IDE's PsiUtilBase: the VirtualFile behind a PSI element.
package com.intellij.psi.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import org.jetbrains.annotations.Nullable;

public final class PsiUtilBase {
  private PsiUtilBase() {
  }

  @Nullable
  public static VirtualFile asVirtualFile(@Nullable PsiElement element) {
    return element instanceof PsiFileSystemItem ? ((PsiFileSystemItem)element).getVirtualFile() : null;
  }
}
