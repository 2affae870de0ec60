// Stand-in for the host IDE's PsiFile: the PSI of one file.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Iconable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiFileSystemItem, Iconable {
  @Nullable
  PsiDirectory getContainingDirectory();

  @Nullable
  @Override
  PsiDirectory getParent();

  @NotNull
  FileType getFileType();

  @NotNull
  FileViewProvider getViewProvider();

  /** The file a completion copy was made from; the stand-in makes no copies. */
  @NotNull
  default PsiFile getOriginalFile() {
    return this;
  }
}
