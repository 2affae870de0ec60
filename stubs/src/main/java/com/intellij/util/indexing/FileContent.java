// Stand-in for the host IDE's FileContent: one file handed to an indexer, with its PSI.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileContent {
  private final VirtualFile myFile;
  private final Project myProject;

  public FileContent(@NotNull VirtualFile file, @NotNull Project project) {
    myFile = file;
    myProject = project;
  }

  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }

  @Nullable
  public PsiFile getPsiFile() {
    // This stub can return null. The IDE's FileContent declares its PSI file not null.
    return PsiManager.getInstance(myProject).findFile(myFile);
  }
}
