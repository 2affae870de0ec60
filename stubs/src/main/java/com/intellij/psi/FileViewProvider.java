// Stand-in for the host IDE's FileViewProvider: a file's PSI per language; the stand-in gives each file one language.
package com.intellij.psi;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileViewProvider {
  private final PsiFile myFile;
  private final Language myLanguage;

  public FileViewProvider(@NotNull PsiFile file, @Nullable Language language) {
    myFile = file;
    myLanguage = language;
  }

  @Nullable
  public PsiFile getPsi(@NotNull Language language) {
    return language == myLanguage ? myFile : null;
  }
}
