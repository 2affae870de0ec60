// Stand-in for the host IDE's PsiFile implementation: a file with no inner structure; an in-memory file has no VirtualFile.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiFileImpl extends PsiFileSystemItemImpl implements PsiFile {
  public PsiFileImpl(@NotNull Project project, @Nullable VirtualFile file) {
    super(project, file);
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @NotNull
  @Override
  public PsiFile getOriginalFile() {
    return this;
  }

  @Nullable
  @Override
  public PsiDirectory getContainingDirectory() {
    VirtualFile parent = getVirtualFile() == null ? null : getVirtualFile().getParent();
    return parent == null ? null : new PsiDirectoryImpl(getProject(), parent);
  }
}
