// Stand-in for the host IDE's FileUtilRt: file name helpers.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

public class FileUtilRt {
  /** The text after the last dot, or empty. */
  @NotNull
  public static String getExtension(@NotNull String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? "" : fileName.substring(dot + 1);
  }

  public static boolean extensionEquals(@NotNull String fileName, @NotNull String extension) {
    return getExtension(fileName).equalsIgnoreCase(extension);
  }
}
