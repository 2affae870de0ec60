// Stand-in for the host IDE's NotNullLazyValue: a value computed once, on first use.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public abstract class NotNullLazyValue<T> {
  private T myValue;

  @NotNull
  protected abstract T compute();

  @NotNull
  public synchronized T getValue() {
    if (myValue == null) {
      myValue = compute();
    }
    return myValue;
  }
}
