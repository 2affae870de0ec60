// Stand-in for the host IDE's Url: a URL split into scheme, path and parameters (the part after '?').
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Url {
  private final String myScheme;
  private final String myPath;
  private final String myParameters;

  public Url(@NotNull String scheme, @NotNull String path, @Nullable String parameters) {
    myScheme = scheme;
    myPath = path;
    myParameters = parameters;
  }

  @NotNull
  public String getPath() {
    return myPath;
  }

  public boolean equalsIgnoreParameters(@Nullable Url url) {
    return url != null && myScheme.equals(url.myScheme) && myPath.equals(url.myPath);
  }

  @Override
  public String toString() {
    return myScheme + "://" + myPath + (myParameters == null ? "" : "?" + myParameters);
  }
}
