// Stand-in for the host IDE's CssElementFactory: makes CSS elements from text, parsed in an in-memory file of the file type's
// language as the value of a declaration.
package com.intellij.psi.css;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.css.impl.CssElementTypes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssElementFactory {
  private final Project myProject;

  private CssElementFactory(@NotNull Project project) {
    myProject = project;
  }

  /**
   * This stub makes a new factory on each call, while the host returns the project's single
   * service instance.
   */
  @NotNull
  public static CssElementFactory getInstance(@NotNull Project project) {
    return new CssElementFactory(project);
  }

  /** The term the text makes as a declaration's value, in a rule of the indented or of the brace syntax. */
  @NotNull
  public CssTerm createTerm(@NotNull String text, @NotNull FileType fileType) {
    for (String rule : new String[]{"a\n  b: " + text + "\n", "a { b: " + text + "; }"}) {
      PsiFile file = PsiFileFactory.getInstance(myProject).createFileFromText("dummy." + ((LanguageFileType)fileType).getDefaultExtension(),
                                                                             ((LanguageFileType)fileType).getLanguage(), rule);
      ASTNode term = file.getNode() == null ? null : findTerm(file.getNode(), text);
      if (term != null) return (CssTerm)term.getPsi();
    }
    throw new IllegalArgumentException("Not a term: " + text);
  }

  @Nullable
  private static ASTNode findTerm(ASTNode node, String text) {
    if (node.getElementType() == CssElementTypes.CSS_TERM && node.getText().equals(text)) return node;
    for (ASTNode child : node.getChildren()) {
      ASTNode term = findTerm(child, text);
      if (term != null) return term;
    }
    return null;
  }
}
