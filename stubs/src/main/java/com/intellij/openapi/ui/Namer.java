// Stand-in for the host IDE's Namer: reads and changes the name of a list item.
package com.intellij.openapi.ui;

public interface Namer<T> {
  String getName(T item);

  boolean canRename(T item);

  void setName(T item, String name);
}
