// Stand-in for the host IDE's LocalFileSystem: VirtualFiles over java.io.File; its listeners hear of changes made through VirtualFile methods.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class LocalFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "file";
  private static final LocalFileSystem ourInstance = new LocalFileSystem();
  private final List<VirtualFileListener> myListeners = new CopyOnWriteArrayList<>();

  protected LocalFileSystem() {
  }

  @NotNull
  public static LocalFileSystem getInstance() {
    return ourInstance;
  }

  @NotNull
  @Override
  public String getProtocol() {
    return PROTOCOL;
  }

  @Nullable
  @Override
  public VirtualFile findFileByPath(@NotNull String path) {
    return findFileByIoFile(new File(FileUtil.toSystemDependentName(path)));
  }

  @Nullable
  public VirtualFile findFileByIoFile(@NotNull File file) {
    // Each lookup makes a new object for the path, unlike the host, which hands out one cached
    // instance per file.
    return file.exists() ? new LocalVirtualFile(file.getAbsoluteFile()) : null;
  }

  @Nullable
  public VirtualFile refreshAndFindFileByIoFile(@NotNull File file) {
    // No refresh happens here; it finds exactly as findFileByIoFile does.
    return findFileByIoFile(file);
  }

  public boolean isCaseSensitive() {
    return SystemInfo.isFileSystemCaseSensitive;
  }

  public void addVirtualFileListener(@NotNull VirtualFileListener listener) {
    myListeners.add(listener);
  }

  public void removeVirtualFileListener(@NotNull VirtualFileListener listener) {
    myListeners.remove(listener);
  }

  void fire(Consumer<VirtualFileListener> event) {
    for (VirtualFileListener listener : myListeners) event.accept(listener);
  }
}
