package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * The PSI of a .sass or .scss file, over the tree its parser definition builds.
 */
public class SassScssStylesheetFileImpl extends PsiFileBase implements SassScssStylesheetFile {
  public SassScssStylesheetFileImpl(@NotNull Project project, @NotNull VirtualFile file, @NotNull ParserDefinition definition) {
    super(project, file, definition);
  }
}
