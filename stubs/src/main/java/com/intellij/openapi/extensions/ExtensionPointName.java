// Stand-in for the host IDE's ExtensionPointName: the extensions plugin.xml registers for a qualified name.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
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

  /** The registered extension of the given class, or null. */
  @Nullable
  public <V extends T> V findExtension(@NotNull Class<V> type) {
    for (T extension : getExtensions()) if (type.isInstance(extension)) return type.cast(extension);
    return null;
  }
}
