// Stand-in for the host IDE's DocumentRunnable: a Runnable that changes one document of a project.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DocumentRunnable implements Runnable {
  public DocumentRunnable(@NotNull Document document, @Nullable Project project) {
  }
}
