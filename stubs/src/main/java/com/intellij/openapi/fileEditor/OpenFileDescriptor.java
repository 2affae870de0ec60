// Stand-in for the host IDE's OpenFileDescriptor: a file to navigate to; navigating opens it in the project's editor area.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class OpenFileDescriptor {
  private final VirtualFile myFile;

  /**
   * The project is ignored and no caret offset is kept, unlike the IDE's descriptor.
   */
  public OpenFileDescriptor(@NotNull Project project, @NotNull VirtualFile file) {
    myFile = file;
  }

  /** Opens the file; false when no editor can show it. */
  public boolean navigateInEditor(@NotNull Project project, boolean requestFocus) {
    return FileEditorManager.getInstance(project).openFile(myFile, requestFocus).length > 0;
  }
}
