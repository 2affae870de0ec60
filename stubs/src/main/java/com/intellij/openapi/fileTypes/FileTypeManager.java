// Stand-in for the host IDE's FileTypeManager: a file is binary if its extension names a binary format, otherwise plain text.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.util.Set;

public class FileTypeManager {
  private static final FileTypeManager ourInstance = new FileTypeManager();
  private static final Set<String> BINARY_EXTENSIONS =
    Set.of("png", "jpg", "jpeg", "gif", "bmp", "ico", "zip", "jar", "gz", "tgz", "tar", "rar", "7z", "class", "exe", "dll", "so",
           "pdf", "doc", "xls", "ppt", "mp3", "mp4", "avi", "swf", "woff", "ttf", "bin");
  private static final FileType TEXT = new SimpleFileType("PLAIN_TEXT", false);
  private static final FileType BINARY = new SimpleFileType("BINARY", true);

  @NotNull
  public static FileTypeManager getInstance() {
    return ourInstance;
  }

  @NotNull
  public FileType getFileTypeByFileName(@NotNull String fileName) {
    int dot = fileName.lastIndexOf('.');
    String extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    // Any unlisted extension, or none, gives plain text, while the IDE maps unregistered names to
    // an unknown type and can detect some types from content.
    return BINARY_EXTENSIONS.contains(extension) ? BINARY : TEXT;
  }

  @NotNull
  public FileType getFileTypeByFile(@NotNull VirtualFile file) {
    return getFileTypeByFileName(file.getName());
  }

  private static final class SimpleFileType implements FileType {
    private final String myName;
    private final boolean myBinary;

    private SimpleFileType(String name, boolean binary) {
      myName = name;
      myBinary = binary;
    }

    @NotNull
    @Override
    public String getName() {
      return myName;
    }

    @Override
    public Icon getIcon() {
      return null;
    }

    @Override
    public boolean isBinary() {
      return myBinary;
    }

    @Override
    public boolean isReadOnly() {
      return false;
    }
  }
}
