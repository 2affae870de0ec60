// Stand-in for the host IDE's ExtensionPointName: the extensions plugin.xml registers for a qualified name.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;
import standin.Host;

public class ExtensionPointName<T> {
  private final String myName;

  public ExtensionPointName(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public static <T> ExtensionPointName<T> create(@NotNull String name) {
    return new ExtensionPointName<>(name);
  }

  @NotNull
  public T[] getExtensions() {
    return Host.getExtensions(myName);
  }
}
