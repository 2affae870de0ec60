// Stand-in for the host IDE's (old API) DiffContent: one side of a diff, as a document.
package com.intellij.openapi.diff;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DiffContent {
  /** The text shown; null for binary content. */
  @Nullable
  public abstract Document getDocument();

  @NotNull
  public static FileContent fromFile(@Nullable Project project, @NotNull VirtualFile file) {
    return new FileContent(project, file);
  }
}
