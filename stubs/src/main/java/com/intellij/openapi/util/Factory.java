// Stand-in for the host IDE's Factory: creates a value.
package com.intellij.openapi.util;

public interface Factory<T> {
  T create();
}
