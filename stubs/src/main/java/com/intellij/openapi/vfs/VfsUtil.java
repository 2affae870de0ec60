// Stand-in for the host IDE's VfsUtil: local-file helpers over VirtualFile.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.io.FileUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class VfsUtil extends VfsUtilCore {
  @Nullable
  public static VirtualFile createDirectoryIfMissing(@NotNull String directoryPath) throws IOException {
    File dir = new File(FileUtil.toSystemDependentName(directoryPath));
    if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create directory " + dir);
    return LocalFileSystem.getInstance().findFileByIoFile(dir);
  }

  /** Finds the local file of a file: URL; null for other URLs. */
  @Nullable
  public static VirtualFile findFileByURL(@NotNull URL url) {
    // Other protocols, jar: among them, give null here, though the host resolves them.
    if (!LocalFileSystem.PROTOCOL.equals(url.getProtocol())) return null;
    return LocalFileSystem.getInstance().findFileByPath(url.getPath());
  }

  public static boolean isAncestor(@NotNull File ancestor, @NotNull File file, boolean strict) {
    return FileUtil.isAncestor(ancestor.getAbsolutePath(), file.getAbsolutePath(), strict);
  }

  @NotNull
  public static String loadText(@NotNull VirtualFile file) throws IOException {
    return new String(file.contentsToByteArray(), file.getCharset());
  }
}
