// Stand-in for the host IDE's PersistentStateComponent: the host loads its state when it creates it and saves it on close.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);
}
