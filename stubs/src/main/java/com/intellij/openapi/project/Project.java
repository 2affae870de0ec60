// Stand-in for the host IDE's Project: an open project folder (implemented by standin.HostProject).
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Project extends Disposable {
  @NotNull
  String getName();

  @Nullable
  VirtualFile getBaseDir();

  /** The project folder's path, null for the default project. */
  @Nullable
  String getBasePath();

  boolean isDefault();

  boolean isOpen();

  boolean isDisposed();

  /** A condition that holds once the project is disposed. */
  @NotNull
  default Condition<?> getDisposed() {
    return o -> isDisposed();
  }

  @NotNull
  MessageBus getMessageBus();

  <T> T getComponent(@NotNull Class<T> componentClass);

  void save();
}
