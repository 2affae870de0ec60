// Stand-in for the host IDE's FileViewProvider: a file's PSI per language; the stand-in gives each file one language. A
// provider of a file still to be parsed holds its manager, file (none in memory) and text.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileViewProvider {
  private final PsiFile myFile;
  private final Language myLanguage;
  private PsiManager myManager;
  private VirtualFile myVirtualFile;
  private CharSequence myContents;

  public FileViewProvider(@Nullable PsiFile file, @Nullable Language language) {
    myFile = file;
    myLanguage = language;
  }

  public FileViewProvider(@NotNull PsiManager manager, @Nullable VirtualFile file, @NotNull CharSequence contents) {
    this(null, null);
    myManager = manager;
    myVirtualFile = file;
    myContents = contents;
  }

  @NotNull
  public PsiManager getManager() {
    return myManager;
  }

  @Nullable
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @NotNull
  public CharSequence getContents() {
    return myContents;
  }

  @Nullable
  public PsiFile getPsi(@NotNull Language language) {
    return language == myLanguage ? myFile : null;
  }
}
