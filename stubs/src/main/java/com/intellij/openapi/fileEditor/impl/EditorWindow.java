// Stand-in for the host IDE's EditorWindow: the tab strip of a project's editor area. The host never closes tabs by
// itself, so a pin is only recorded.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EditorWindow {
  private final FileEditorManager myManager;
  private final Set<VirtualFile> myPinnedFiles = ConcurrentHashMap.newKeySet();

  public EditorWindow(@NotNull FileEditorManager manager) {
    myManager = manager;
  }

  public boolean isFileOpen(@NotNull VirtualFile file) {
    return myManager.isFileOpen(file);
  }

  public void setFilePinned(@NotNull VirtualFile file, boolean pinned) {
    if (pinned) myPinnedFiles.add(file); else myPinnedFiles.remove(file);
  }
}
