// Stand-in for the host IDE's PsiManagerEx: the PsiManager of one project with its FileManager.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.file.impl.FileManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiManagerEx extends PsiManager {
  private final Project myProject;
  private final FileManager myFileManager;

  public PsiManagerEx(@NotNull Project project) {
    myProject = project;
    myFileManager = new FileManager(project);
  }

  @NotNull
  @Override
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public FileManager getFileManager() {
    return myFileManager;
  }

  @Nullable
  @Override
  public PsiFile findFile(@NotNull VirtualFile file) {
    return myFileManager.findFile(file);
  }
}
