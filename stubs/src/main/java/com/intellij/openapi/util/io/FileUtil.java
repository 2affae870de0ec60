// Stand-in for the host IDE's FileUtil: path-string helpers over java.io.File.
package com.intellij.openapi.util.io;

import com.intellij.openapi.util.SystemInfo;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtil {
  private FileUtil() {
  }

  @NotNull
  public static String toSystemIndependentName(@NotNull String path) {
    return path.replace('\\', '/');
  }

  @NotNull
  public static String toSystemDependentName(@NotNull String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  public static boolean isAbsolute(@NotNull String path) {
    return new File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\");
  }

  /** True if {@code ancestor} is {@code file} or a folder above it (unless {@code strict}). */
  public static boolean isAncestor(@NotNull String ancestor, @NotNull String file, boolean strict) {
    String a = trimSlash(toSystemIndependentName(ancestor));
    String f = trimSlash(toSystemIndependentName(file));
    if (!SystemInfo.isFileSystemCaseSensitive) {
      a = a.toLowerCase();
      f = f.toLowerCase();
    }
    if (a.equals(f)) return !strict;
    return f.startsWith(a.endsWith("/") ? a : a + "/");
  }

  private static String trimSlash(String path) {
    return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
  }

  @NotNull
  public static String loadFile(@NotNull File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  @NotNull
  public static String loadTextAndClose(@NotNull Reader reader) throws IOException {
    try {
      StringBuilder result = new StringBuilder();
      char[] buffer = new char[8192];
      int count;
      while ((count = reader.read(buffer)) > 0) {
        result.append(buffer, 0, count);
      }
      return result.toString();
    }
    finally {
      reader.close();
    }
  }

  /** The names of a path's parts, split at '/' or '\\'. */
  @NotNull
  public static List<String> splitPath(@NotNull String path) {
    List<String> result = new ArrayList<>();
    for (String part : path.split("[/\\\\]")) if (!part.isEmpty()) result.add(part);
    return result;
  }
}
