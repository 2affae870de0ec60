// Stand-in for the host IDE's PsiFileSystemItem: a PSI file or directory backed by a VirtualFile.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends PsiElement {
  VirtualFile getVirtualFile();
}
