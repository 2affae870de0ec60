// Stand-in for the host IDE's RefreshSessionImpl: refreshes a set of files, then runs a finishing runnable.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RefreshSessionImpl {
  private final boolean myAsync;
  private final boolean myRecursive;
  private final Runnable myFinishRunnable;
  private final List<VirtualFile> myFiles = new ArrayList<>();

  public RefreshSessionImpl(boolean async, boolean recursive, @Nullable Runnable finishRunnable) {
    myAsync = async;
    myRecursive = recursive;
    myFinishRunnable = finishRunnable;
  }

  public void addAllFiles(@NotNull Collection<? extends VirtualFile> files) {
    myFiles.addAll(files);
  }

  public void launch() {
    Runnable refresh = () -> {
      for (VirtualFile file : myFiles) file.refresh(false, myRecursive, null);
      ApplicationManager.getApplication().runWriteAction(this::fireEventsInWriteAction);
      if (myFinishRunnable != null) myFinishRunnable.run();
    };
    if (myAsync) new Thread(refresh, "Refresh session").start();
    else refresh.run();
  }

  /** Local files are read from disk on every call, so a refresh finds no pending events to fire. */
  protected void fireEventsInWriteAction() {
  }
}
