// Stand-in for the host IDE's VirtualFileMoveEvent: a file moved from one folder to another.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFileMoveEvent extends VirtualFileEvent {
  private final VirtualFile myOldParent;

  public VirtualFileMoveEvent(@Nullable Object requestor, @NotNull VirtualFile file, @NotNull VirtualFile oldParent,
                              @NotNull VirtualFile newParent) {
    super(requestor, file, file.getName(), newParent, false);
    myOldParent = oldParent;
  }

  @NotNull
  public VirtualFile getOldParent() {
    return myOldParent;
  }

  @NotNull
  public VirtualFile getNewParent() {
    return getParent();
  }
}
