// Stand-in for the host IDE's PsiFileFactory: creates in-memory PSI files from text.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiFileImpl;
import org.jetbrains.annotations.NotNull;

public class PsiFileFactory {
  private final Project myProject;

  private PsiFileFactory(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static PsiFileFactory getInstance(@NotNull Project project) {
    return new PsiFileFactory(project);
  }

  /** A file that exists only in memory; the stand-in PSI has no inner structure, so the text is not parsed. */
  @NotNull
  public PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    return new PsiFileImpl(myProject, null);
  }
}
