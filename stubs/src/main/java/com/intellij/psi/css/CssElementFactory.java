// Stand-in for the host IDE's CssElementFactory: makes CSS elements from text.
package com.intellij.psi.css;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class CssElementFactory {
  private static final CssElementFactory ourInstance = new CssElementFactory();

  @NotNull
  public static CssElementFactory getInstance(@NotNull Project project) {
    return ourInstance;
  }

  @NotNull
  public CssTerm createTerm(@NotNull String text, @NotNull FileType fileType) {
    throw new UnsupportedOperationException("SASS-3");
  }
}
