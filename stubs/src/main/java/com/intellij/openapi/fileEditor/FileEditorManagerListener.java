// Stand-in for the host IDE's FileEditorManagerListener: told when files are opened, closed and selected in the editor area.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface FileEditorManagerListener {
  Topic<FileEditorManagerListener> FILE_EDITOR_MANAGER = Topic.create("file editor manager", FileEditorManagerListener.class);

  /**
   * All three methods must be implemented here, unlike the IDE, where they have empty default
   * bodies.
   */
  void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file);

  void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file);

  void selectionChanged(@NotNull FileEditorManagerEvent event);
}
