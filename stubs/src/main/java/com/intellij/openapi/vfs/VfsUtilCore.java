// Stand-in for the host IDE's VfsUtilCore: VirtualFile path and ancestry helpers.
package com.intellij.openapi.vfs;

import com.intellij.util.containers.DistinctRootsCollection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VfsUtilCore {
  public static boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file, boolean strict) {
    for (VirtualFile parent = strict ? file.getParent() : file; parent != null; parent = parent.getParent()) {
      if (parent.equals(ancestor)) return true;
    }
    return false;
  }

  /** The path of {@code file} below {@code ancestor} joined with {@code separator}; null if it is not below. */
  @Nullable
  public static String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) return null;
    StringBuilder sb = new StringBuilder();
    for (VirtualFile f = file; !f.equals(ancestor); f = f.getParent()) {
      if (sb.length() > 0) sb.insert(0, separator);
      sb.insert(0, f.getName());
    }
    return sb.toString();
  }

  @Nullable
  public static VirtualFile findRelativeFile(@NotNull String relativePath, @Nullable VirtualFile base) {
    if (base == null) return LocalFileSystem.getInstance().findFileByPath(relativePath);
    VirtualFile file = base;
    for (String part : relativePath.replace('\\', '/').split("/")) {
      if (file == null) return null;
      if (part.isEmpty() || part.equals(".")) continue;
      if (part.equals("..")) {
        file = file.getParent();
        continue;
      }
      VirtualFile parent = file;
      file = null;
      for (VirtualFile child : parent.getChildren()) {
        if (child.getName().equals(part)) file = child;
      }
    }
    return file;
  }

  /** The path part of a "protocol://path" URL. */
  @NotNull
  public static String urlToPath(@Nullable String url) {
    if (url == null) return "";
    int i = url.indexOf("://");
    return i < 0 ? url : url.substring(i + 3);
  }

  /** Keeps only the topmost of the given files: a file below another given file is dropped. */
  public static class DistinctVFilesRootsCollection extends DistinctRootsCollection<VirtualFile> {
    public DistinctVFilesRootsCollection(VirtualFile[] files) {
      super(files);
    }

    @Override
    protected boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file) {
      return VfsUtilCore.isAncestor(ancestor, file, false);
    }
  }
}
