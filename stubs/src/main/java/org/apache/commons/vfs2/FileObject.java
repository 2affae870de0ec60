// Stand-in for the modified commons-vfs2 FileObject: the served 2.0 interface plus isFile, isSymbolicLink, getLinkDestination and getCurrentDir as default methods over the served API.
package org.apache.commons.vfs2;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.vfs2.operations.FileOperations;
import org.apache.commons.vfs2.provider.local.LocalFileName;

public interface FileObject {
  FileName getName();

  URL getURL() throws FileSystemException;

  boolean exists() throws FileSystemException;

  boolean isHidden() throws FileSystemException;

  boolean isReadable() throws FileSystemException;

  boolean isWriteable() throws FileSystemException;

  FileType getType() throws FileSystemException;

  FileObject getParent() throws FileSystemException;

  FileSystem getFileSystem();

  FileObject[] getChildren() throws FileSystemException;

  FileObject getChild(String name) throws FileSystemException;

  FileObject resolveFile(String name, NameScope scope) throws FileSystemException;

  FileObject resolveFile(String path) throws FileSystemException;

  FileObject[] findFiles(FileSelector selector) throws FileSystemException;

  void findFiles(FileSelector selector, boolean depthwise, List<FileObject> selected) throws FileSystemException;

  boolean delete() throws FileSystemException;

  int delete(FileSelector selector) throws FileSystemException;

  void createFolder() throws FileSystemException;

  void createFile() throws FileSystemException;

  void copyFrom(FileObject srcFile, FileSelector selector) throws FileSystemException;

  void moveTo(FileObject destFile) throws FileSystemException;

  boolean canRenameTo(FileObject newfile);

  FileContent getContent() throws FileSystemException;

  void close() throws FileSystemException;

  void refresh() throws FileSystemException;

  boolean isAttached();

  boolean isContentOpen();

  FileOperations getFileOperations() throws FileSystemException;

  default boolean isFile() throws FileSystemException {
    return getType() == FileType.FILE;
  }

  /** Only local files can tell: the served remote providers follow links without saying so. */
  default boolean isSymbolicLink() throws FileSystemException {
    return getName() instanceof LocalFileName && Files.isSymbolicLink(localPath());
  }

  /** The file a local link points to; any other file is its own destination. */
  default FileObject getLinkDestination() throws FileSystemException {
    if (!isSymbolicLink()) return this;
    try {
      String target = Files.readSymbolicLink(localPath()).toString().replace('\\', '/');
      return getFileSystem().resolveFile(getFileSystem().getFileSystemManager().resolveName(getName().getParent(), target));
    }
    catch (IOException e) {
      throw new FileSystemException(e);
    }
  }

  /** The folder the file system was opened at; a folder that is not there cannot be entered. */
  default String getCurrentDir() throws FileSystemException {
    if (getType() != FileType.FOLDER) throw new FileSystemException("vfs.provider/list-children-not-folder.error", this);
    return getFileSystem().getRootName().getPath();
  }

  private Path localPath() throws FileSystemException {
    return Paths.get(((LocalFileName)getName()).getRootFile() + getName().getPathDecoded());
  }
}
