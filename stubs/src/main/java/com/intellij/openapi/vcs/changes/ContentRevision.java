// Stand-in for the host IDE's ContentRevision: one revision of a file.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FilePath;
import org.jetbrains.annotations.NotNull;

public interface ContentRevision {
  @NotNull
  FilePath getFile();
}
