// Stand-in for the host IDE's PathUtil: path helpers for '/' or '\' separated paths.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public class PathUtil {
  /** The part after the last separator. */
  @NotNull
  public static String getFileName(@NotNull String path) {
    // A trailing separator gives "" in this stub, while the IDE's PathUtil skips it, so "a/b/"
    // gives "b".
    return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
  }
}
