// Stand-in for the host IDE's FileManager: finds the PSI of a VirtualFile.
package com.intellij.psi.impl.file.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiFileImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileManager {
  private final Project myProject;

  public FileManager(@NotNull Project project) {
    myProject = project;
  }

  /** The PSI of an existing plain file; null for folders and missing files. */
  @Nullable
  public PsiFile findFile(@NotNull VirtualFile file) {
    return file.isValid() && !file.isDirectory() ? new PsiFileImpl(myProject, file) : null;
  }
}
