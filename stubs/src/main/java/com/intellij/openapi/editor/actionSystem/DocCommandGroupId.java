// Stand-in for the host IDE's DocCommandGroupId: an undo group id for document commands.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public final class DocCommandGroupId {
  private DocCommandGroupId() {
  }

  /** A fresh id, so the command merges with no other. */
  @NotNull
  public static DocCommandGroupId noneGroupId(@NotNull Document document) {
    return new DocCommandGroupId();
  }
}
