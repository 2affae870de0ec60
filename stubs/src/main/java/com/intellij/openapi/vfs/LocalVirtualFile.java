// Stand-in for the host IDE's local VirtualFile: a java.io.File read and written directly; changes are told to LocalFileSystem's listeners.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

class LocalVirtualFile extends VirtualFile {
  private final File myFile;
  /** Whether the file was a folder when it was deleted, as listeners of the deletion ask. */
  private boolean myDeletedFolder;

  LocalVirtualFile(@NotNull File file) {
    myFile = file;
  }

  private static LocalFileSystem fs() {
    return LocalFileSystem.getInstance();
  }

  @NotNull
  @Override
  public String getName() {
    String name = myFile.getName();
    return name.isEmpty() ? myFile.getPath() : name;
  }

  @NotNull
  @Override
  public VirtualFileSystem getFileSystem() {
    return fs();
  }

  @NotNull
  @Override
  public String getPath() {
    return myFile.getPath().replace(File.separatorChar, '/');
  }

  @Override
  public boolean isWritable() {
    return myFile.canWrite();
  }

  @Override
  public boolean isDirectory() {
    return myFile.isDirectory() || myDeletedFolder;
  }

  @Override
  public boolean isValid() {
    // Validity follows the disk, so a file deleted outside these methods turns invalid at once; in
    // the host it stays valid until a refresh.
    return myFile.exists();
  }

  @Nullable
  @Override
  public VirtualFile getParent() {
    File parent = myFile.getParentFile();
    return parent == null ? null : new LocalVirtualFile(parent);
  }

  @Override
  public VirtualFile[] getChildren() {
    File[] files = myFile.listFiles();
    if (files == null) return EMPTY_ARRAY;
    VirtualFile[] children = new VirtualFile[files.length];
    for (int i = 0; i < files.length; i++) children[i] = new LocalVirtualFile(files[i]);
    return children;
  }

  @NotNull
  @Override
  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    // Written on close, so listeners see the new content.
    return new ByteArrayOutputStream() {
      private boolean myClosed;

      @Override
      public void close() throws IOException {
        if (myClosed) return;
        myClosed = true;
        Files.write(myFile.toPath(), toByteArray());
        if (newTimeStamp > 0) myFile.setLastModified(newTimeStamp);
        VirtualFileEvent event = new VirtualFileEvent(requestor, LocalVirtualFile.this, getName(), getParent(), false);
        fs().fire(l -> l.contentsChanged(event));
      }
    };
  }

  @NotNull
  @Override
  public byte[] contentsToByteArray() throws IOException {
    return Files.readAllBytes(myFile.toPath());
  }

  @Override
  public long getTimeStamp() {
    return myFile.lastModified();
  }

  @Override
  public long getLength() {
    return myFile.length();
  }

  @Override
  public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
    // Files are read from disk on every call, so there is nothing to bring up to date.
    if (postRunnable != null) postRunnable.run();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return new FileInputStream(myFile);
  }

  @Override
  public boolean isInLocalFileSystem() {
    return true;
  }

  @NotNull
  @Override
  public VirtualFile createChildData(Object requestor, @NotNull String name) throws IOException {
    File child = new File(myFile, name);
    if (!child.createNewFile()) throw new IOException("File already exists: " + child);
    return created(requestor, child);
  }

  private VirtualFile created(Object requestor, File child) {
    VirtualFile file = new LocalVirtualFile(child);
    VirtualFileEvent event = new VirtualFileEvent(requestor, file, child.getName(), this, false);
    fs().fire(l -> l.fileCreated(event));
    return file;
  }

  @Override
  public void delete(Object requestor) throws IOException {
    myDeletedFolder = myFile.isDirectory();
    VirtualFileEvent event = new VirtualFileEvent(requestor, this, getName(), getParent(), false);
    deleteRecursively(myFile);
    fs().fire(l -> l.fileDeleted(event));
  }

  @NotNull
  @Override
  public VirtualFile createChildDirectory(Object requestor, @NotNull String name) throws IOException {
    File child = new File(myFile, name);
    if (!child.mkdir()) throw new IOException("Cannot create folder " + child);
    return created(requestor, child);
  }

  @Override
  public void rename(Object requestor, @NotNull String newName) throws IOException {
    // This object keeps the old path and the event names a new object; in the host the same
    // VirtualFile follows its file through a rename or move.
    VirtualFile renamed = moveTo(new File(myFile.getParentFile(), newName));
    VirtualFilePropertyEvent event = new VirtualFilePropertyEvent(requestor, renamed, PROP_NAME, getName(), newName, false);
    fs().fire(l -> l.propertyChanged(event));
  }

  @Override
  public void move(Object requestor, @NotNull VirtualFile newParent) throws IOException {
    VirtualFile moved = moveTo(new File(newParent.getPath(), getName()));
    VirtualFileMoveEvent event = new VirtualFileMoveEvent(requestor, moved, getParent(), newParent);
    fs().fire(l -> l.fileMoved(event));
  }

  private VirtualFile moveTo(File target) throws IOException {
    Files.move(myFile.toPath(), target.toPath());
    return new LocalVirtualFile(target);
  }

  private static void deleteRecursively(File file) throws IOException {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) deleteRecursively(child);
    }
    Files.delete(file.toPath());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LocalVirtualFile && ((LocalVirtualFile)o).myFile.equals(myFile);
  }

  @Override
  public int hashCode() {
    return myFile.hashCode();
  }
}
