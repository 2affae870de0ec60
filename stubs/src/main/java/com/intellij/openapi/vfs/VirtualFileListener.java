// Stand-in for the host IDE's VirtualFileListener: told about changes made through VirtualFile methods.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

public interface VirtualFileListener extends EventListener {
  void propertyChanged(@NotNull VirtualFilePropertyEvent event);

  void contentsChanged(@NotNull VirtualFileEvent event);

  void fileCreated(@NotNull VirtualFileEvent event);

  void fileDeleted(@NotNull VirtualFileEvent event);

  void fileMoved(@NotNull VirtualFileMoveEvent event);
}
