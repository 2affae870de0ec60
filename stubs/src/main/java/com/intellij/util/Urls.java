// Stand-in for the host IDE's Urls: makes Url objects.
package com.intellij.util;

import com.intellij.openapi.util.io.FileUtil;
import org.jetbrains.annotations.NotNull;

public final class Urls {
  private Urls() {
  }

  /**
   * A file URL for a local path; anything after '?' becomes the parameters.
   */
  @NotNull
  public static Url newLocalFileUrl(@NotNull String path) {
    int index = path.indexOf('?');
    String filePath = FileUtil.toSystemIndependentName(index < 0 ? path : path.substring(0, index));
    return new Url("file", filePath, index < 0 ? null : path.substring(index + 1));
  }
}
