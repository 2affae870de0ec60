// Stand-in for the host IDE's UniqueVFilePathBuilder: the shortest tail of a file's path that no other open file shares.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class UniqueVFilePathBuilder {
  private static final UniqueVFilePathBuilder ourInstance = new UniqueVFilePathBuilder();

  @NotNull
  public static UniqueVFilePathBuilder getInstance() {
    return ourInstance;
  }

  /** The file's name, prefixed by as many parent folders ("a/b/name") as needed to tell it from the other open files. */
  @NotNull
  public String getUniqueVirtualFilePath(@NotNull Project project, @NotNull VirtualFile file) {
    String path = file.getPath();
    String tail = file.getName();
    int start = path.length() - tail.length();
    while (start > 0 && isShared(project, file, tail)) {
      start = path.lastIndexOf('/', start - 2) + 1;
      tail = path.substring(start);
    }
    return tail;
  }

  private static boolean isShared(Project project, VirtualFile file, String tail) {
    for (VirtualFile other : FileEditorManager.getInstance(project).getOpenFiles()) {
      if (!other.equals(file) && (other.getPath().endsWith("/" + tail) || other.getPath().equals(tail))) return true;
    }
    return false;
  }
}
