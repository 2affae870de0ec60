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

  /** The file this one was copied from (for completion), or the file itself. */
  @NotNull
  PsiFile getOriginalFile();
}
