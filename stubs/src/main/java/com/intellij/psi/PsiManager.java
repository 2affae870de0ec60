// Stand-in for the host IDE's PsiManager: gives the PSI of a project's files.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiManager {
  @NotNull
  public abstract Project getProject();

  @NotNull
  public static PsiManager getInstance(@NotNull Project project) {
    // A new manager on each call, unlike the IDE's one per project.
    return new PsiManagerEx(project);
  }

  @Nullable
  public abstract PsiFile findFile(@NotNull VirtualFile file);
}
