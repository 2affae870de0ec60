// Stand-in for the host IDE's VirtualFileDiffElement; only its file refresh is used.
package com.intellij.ide.diff;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class VirtualFileDiffElement {
  /** Re-reads {@code file} and what lies under it from disk when the user asked for a refresh. */
  public static void refreshFile(boolean userInitiated, @NotNull VirtualFile file) {
    if (userInitiated) file.refresh(false, true, null);
  }
}
