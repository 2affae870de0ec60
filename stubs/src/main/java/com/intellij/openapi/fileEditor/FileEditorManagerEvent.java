// Stand-in for the host IDE's FileEditorManagerEvent: the selected file of the editor area changed.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public class FileEditorManagerEvent {
  private final VirtualFile myNewFile;

  /**
   * Only the new file is kept, unlike the IDE's event, which also holds the old file and the
   * editors.
   */
  public FileEditorManagerEvent(@Nullable VirtualFile newFile) {
    myNewFile = newFile;
  }

  @Nullable
  public VirtualFile getNewFile() {
    return myNewFile;
  }
}
