// Stand-in for the host IDE's PsiDirectory implementation: a folder's VirtualFile.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class PsiDirectoryImpl extends PsiFileSystemItemImpl implements PsiDirectory {
  public PsiDirectoryImpl(@NotNull Project project, @NotNull VirtualFile dir) {
    super(project, dir);
  }

  @Override
  public PsiFile getContainingFile() {
    return null;
  }

  /** One folder, one PSI directory. */
  @Override
  public boolean equals(Object o) {
    // New instances come on each call here; IntelliJ caches one directory per folder.
    return o instanceof PsiDirectoryImpl && ((PsiDirectoryImpl)o).getVirtualFile().equals(getVirtualFile());
  }

  @Override
  public int hashCode() {
    return getVirtualFile().hashCode();
  }
}
