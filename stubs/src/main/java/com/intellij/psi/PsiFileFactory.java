// Stand-in for the host IDE's PsiFileFactory: creates in-memory PSI files from text.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiFileImpl;
import org.jetbrains.annotations.NotNull;
import standin.Host;

public class PsiFileFactory {
  private final Project myProject;

  private PsiFileFactory(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static PsiFileFactory getInstance(@NotNull Project project) {
    return new PsiFileFactory(project);
  }

  /** A file that exists only in memory, parsed where the language has a parser definition. */
  @NotNull
  public PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    // The name is ignored; the IDE gives the file that name.
    ParserDefinition definition = Host.forLanguage("com.intellij.lang.parserDefinition", language);
    return definition == null ? new PsiFileImpl(myProject, null)
                              : definition.createFile(new FileViewProvider(PsiManager.getInstance(myProject), null, text));
  }
}
