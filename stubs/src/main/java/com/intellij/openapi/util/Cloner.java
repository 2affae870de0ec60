// Stand-in for the host IDE's Cloner: makes copies of items for an editor.
package com.intellij.openapi.util;

public interface Cloner<T> {
  T cloneOf(T item);

  T copyOf(T item);
}
