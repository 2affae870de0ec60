// Stand-in for the host IDE's DiffElement: one file or folder on a side of a folder comparison.
package com.intellij.ide.diff;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.Charset;

public abstract class DiffElement<T> {
  public abstract String getPath();

  @NotNull
  public abstract String getName();

  public String getPresentablePath() {
    return getPath();
  }

  public abstract long getSize();

  public abstract long getTimeStamp();

  public abstract boolean isContainer();

  public abstract DiffElement[] getChildren() throws IOException;

  @Nullable
  public abstract byte[] getContent() throws IOException;

  public abstract T getValue();

  /** Whether the folder comparison may copy or delete it. */
  public boolean isOperationsEnabled() {
    return true;
  }

  /** The charset the content is read with: the platform default. */
  @NotNull
  public Charset getCharset() {
    return Charset.defaultCharset();
  }

  /** The file type its name gives. */
  @NotNull
  public FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }
}
