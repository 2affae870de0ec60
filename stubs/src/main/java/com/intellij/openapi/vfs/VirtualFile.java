// Stand-in for the host IDE's VirtualFile: a file of some VirtualFileSystem; local files read and write the real file.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class VirtualFile extends UserDataHolderBase {
  public static final String PROP_NAME = "name";
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  @NotNull
  public abstract String getName();

  @NotNull
  public abstract VirtualFileSystem getFileSystem();

  @NotNull
  public abstract String getPath();

  public abstract boolean isWritable();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  @Nullable
  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  @NotNull
  public abstract OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException;

  @NotNull
  public abstract byte[] contentsToByteArray() throws IOException;

  public abstract long getTimeStamp();

  public abstract long getLength();

  public abstract void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable);

  public abstract InputStream getInputStream() throws IOException;

  @NotNull
  public String getUrl() {
    return getFileSystem().getProtocol() + "://" + getPath();
  }

  @NotNull
  public String getPresentableUrl() {
    return getPath();
  }

  @NotNull
  public FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFile(this);
  }

  @NotNull
  public Charset getCharset() {
    // Always UTF-8 here, whereas the host picks each file's charset from its content and the
    // encoding settings.
    return StandardCharsets.UTF_8;
  }

  @NotNull
  /** The text after the last dot of the name, or null. */
  public String getExtension() {
    int dot = getName().lastIndexOf('.');
    return dot < 0 ? null : getName().substring(dot + 1);
  }

  public String getPresentableName() {
    return getName();
  }

  public boolean exists() {
    return isValid();
  }

  public boolean isInLocalFileSystem() {
    return false;
  }

  @NotNull
  public VirtualFile createChildData(Object requestor, @NotNull String name) throws IOException {
    throw new IOException("Cannot create " + name + " in " + getPresentableUrl());
  }

  public void delete(Object requestor) throws IOException {
    throw new IOException("Cannot delete " + getPresentableUrl());
  }

  @NotNull
  public VirtualFile createChildDirectory(Object requestor, @NotNull String name) throws IOException {
    throw new IOException("Cannot create " + name + " in " + getPresentableUrl());
  }

  public void rename(Object requestor, @NotNull String newName) throws IOException {
    throw new IOException("Cannot rename " + getPresentableUrl());
  }

  public void move(Object requestor, @NotNull VirtualFile newParent) throws IOException {
    throw new IOException("Cannot move " + getPresentableUrl());
  }

  @NotNull
  public final OutputStream getOutputStream(Object requestor) throws IOException {
    return getOutputStream(requestor, -1, -1);
  }

  public final void refresh(boolean asynchronous, boolean recursive) {
    refresh(asynchronous, recursive, null);
  }

  public long getModificationStamp() {
    // Equal to the timestamp here; the host keeps a separate stamp that grows on every change.
    return getTimeStamp();
  }

  @Override
  public String toString() {
    return "VirtualFile: " + getPresentableUrl();
  }
}
