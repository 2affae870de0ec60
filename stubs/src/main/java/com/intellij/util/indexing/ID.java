// Stand-in for the host IDE's index ID: the name of a file-based index with its key and value types.
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

public class ID<K, V> {
  private final String myName;

  private ID(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public static <K, V> ID<K, V> create(@NotNull String name) {
    // This stub makes a new object on every call. The IDE's create returns the ID already made for
    // that name.
    return new ID<>(name);
  }

  @Override
  public String toString() {
    return myName;
  }
}
