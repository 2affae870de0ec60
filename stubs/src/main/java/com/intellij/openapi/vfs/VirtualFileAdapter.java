// Stand-in for the host IDE's VirtualFileAdapter: a VirtualFileListener that ignores every event.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

public abstract class VirtualFileAdapter implements VirtualFileListener {
  @Override
  public void propertyChanged(@NotNull VirtualFilePropertyEvent event) {
  }

  @Override
  public void contentsChanged(@NotNull VirtualFileEvent event) {
  }

  @Override
  public void fileCreated(@NotNull VirtualFileEvent event) {
  }

  @Override
  public void fileDeleted(@NotNull VirtualFileEvent event) {
  }

  @Override
  public void fileMoved(@NotNull VirtualFileMoveEvent event) {
  }
}
