// Stand-in for the host IDE's StubIndexKey: the name of a stub index from keys to PSI elements.
package com.intellij.psi.stubs;

import org.jetbrains.annotations.NotNull;

public final class StubIndexKey<K, Psi> {
  private final String myName;

  private StubIndexKey(String name) {
    myName = name;
  }

  @NotNull
  public static <K, Psi> StubIndexKey<K, Psi> createIndexKey(@NotNull String name) {
    return new StubIndexKey<>(name);
  }

  @Override
  public String toString() {
    return myName;
  }
}
