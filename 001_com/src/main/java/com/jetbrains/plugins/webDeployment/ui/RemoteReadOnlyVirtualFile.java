/*
 * Presents a remote file as a VirtualFile backed by a byte array supplied by the caller. It takes
 * its name and path from the Commons VFS FileObject and its file system from
 * RemoteDeploymentFileSystem. It stands alone: no parent, no children, always valid, never
 * writable, with a timestamp fixed when the object is built.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.jetbrains.plugins.webDeployment.remoteEdit.fs.RemoteDeploymentFileSystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;

/**
 * An in-memory snapshot of a remote file's content, given to viewers and diff; it cannot be written.
 */
public class RemoteReadOnlyVirtualFile extends VirtualFile {
  private final FileObject myFile;
  private final byte[] myContent;
  private final boolean myDirectory;
  /**
   * This is the creation time of this object, not the remote file's modification time.
   */
  private final long myTimeStamp = System.currentTimeMillis();

  public RemoteReadOnlyVirtualFile(@NotNull FileObject file, @NotNull byte[] content, boolean directory) {
    myFile = file;
    myContent = content;
    myDirectory = directory;
  }

  @NotNull
  public String getName() {
    return myFile.getName().getBaseName();
  }

  @NotNull
  public VirtualFileSystem getFileSystem() {
    return RemoteDeploymentFileSystem.getInstance();
  }

  @NotNull
  public String getPath() {
    return myFile.getName().getPath();
  }

  public boolean isWritable() {
    return false;
  }

  public boolean isDirectory() {
    return myDirectory;
  }

  public boolean isValid() {
    return true;
  }

  public VirtualFile getParent() {
    return null;
  }

  public VirtualFile[] getChildren() {
    return new VirtualFile[0];
  }

  @NotNull
  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    // Every write attempt fails with an IOException that names the path.
    throw new IOException(getPath() + " is read-only");
  }

  @NotNull
  public byte[] contentsToByteArray() {
    // Returns the held array itself, so callers must not modify it.
    return myContent;
  }

  public long getTimeStamp() {
    return myTimeStamp;
  }

  public long getLength() {
    return myContent.length;
  }

  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    // There is nothing to reload, but postRunnable still runs synchronously so that callers
    // waiting on it continue.
    if (postRunnable != null) postRunnable.run();
  }

  public InputStream getInputStream() {
    return new ByteArrayInputStream(myContent);
  }
}
