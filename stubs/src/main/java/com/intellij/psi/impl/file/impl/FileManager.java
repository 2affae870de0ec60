// Stand-in for the host IDE's FileManager: finds the PSI of a VirtualFile.
package com.intellij.psi.impl.file.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiFileImpl;
import com.intellij.psi.impl.source.html.HtmlFileImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileManager {
  private final Project myProject;

  public FileManager(@NotNull Project project) {
    myProject = project;
  }

  /** The PSI of an existing file, parsed for HTML files; null for folders and missing files. */
  @Nullable
  public PsiFile findFile(@NotNull VirtualFile file) {
    if (!file.isValid() || file.isDirectory()) return null;
    return HtmlFileImpl.isHtml(file) ? new HtmlFileImpl(myProject, file) : new PsiFileImpl(myProject, file);
  }
}
