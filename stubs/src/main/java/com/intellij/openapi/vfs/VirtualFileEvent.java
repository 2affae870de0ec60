// Stand-in for the host IDE's VirtualFileEvent: which file changed, by whom, under which parent.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EventObject;

public class VirtualFileEvent extends EventObject {
  private final VirtualFile myFile;
  private final String myFileName;
  private final VirtualFile myParent;
  private final boolean myFromRefresh;

  public VirtualFileEvent(@Nullable Object requestor, @NotNull VirtualFile file, @NotNull String fileName, @Nullable VirtualFile parent,
                          boolean fromRefresh) {
    super(requestor == null ? file : requestor);
    myFile = file;
    myFileName = fileName;
    myParent = parent;
    myFromRefresh = fromRefresh;
  }

  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }

  @NotNull
  public String getFileName() {
    return myFileName;
  }

  @Nullable
  public VirtualFile getParent() {
    return myParent;
  }

  public boolean isFromRefresh() {
    return myFromRefresh;
  }

  /** True when the file was written because a document was saved. */
  public boolean isFromSave() {
    return source instanceof SavingRequestor;
  }
}
