// Stand-in for the host IDE's PsiFileSystemItem: a PSI file or directory backed by a VirtualFile.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface PsiFileSystemItem extends PsiElement {
  VirtualFile getVirtualFile();

  @NotNull
  String getName();
}
