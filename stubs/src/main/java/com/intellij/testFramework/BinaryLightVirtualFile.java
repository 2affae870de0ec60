// Stand-in for the host IDE's BinaryLightVirtualFile: a named, read-only file held in memory, in no folder and no file system of its own.
package com.intellij.testFramework;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryLightVirtualFile extends VirtualFile {
  private static final VirtualFileSystem ourFileSystem = new VirtualFileSystem() {
    @NotNull
    @Override
    public String getProtocol() {
      return "mock";
    }

    @Nullable
    @Override
    public VirtualFile findFileByPath(@NotNull String path) {
      return null;
    }
  };
  private final String myName;
  private final byte[] myContent;
  private final long myTimeStamp = System.currentTimeMillis();

  public BinaryLightVirtualFile(@NotNull String name, @NotNull byte[] content) {
    myName = name;
    myContent = content;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @NotNull
  @Override
  public VirtualFileSystem getFileSystem() {
    return ourFileSystem;
  }

  @NotNull
  @Override
  public String getPath() {
    return "/" + myName;
  }

  @Override
  public boolean isWritable() {
    // Always false in this stub, whereas the IDE's light files are writable unless marked
    // otherwise.
    return false;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile[] getChildren() {
    return EMPTY_ARRAY;
  }

  @NotNull
  @Override
  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    // Always throws in this stub, unlike the IDE's BinaryLightVirtualFile, whose output stream
    // replaces its in-memory content.
    throw new IOException(myName + " is read-only");
  }

  @NotNull
  @Override
  public byte[] contentsToByteArray() {
    return myContent;
  }

  @Override
  public long getTimeStamp() {
    return myTimeStamp;
  }

  @Override
  public long getLength() {
    return myContent.length;
  }

  @Override
  public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
    if (postRunnable != null) postRunnable.run();
  }

  @Override
  public InputStream getInputStream() {
    return new ByteArrayInputStream(myContent);
  }
}
