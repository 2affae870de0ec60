// Stand-in for the host IDE's PsiFile: the PSI of one file.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiFileSystemItem {
  @Nullable
  PsiDirectory getContainingDirectory();

  /** The file this one was copied from (for completion), or the file itself. */
  @NotNull
  PsiFile getOriginalFile();
}
