// Stand-in for the host IDE's Computable: a computation returning a value.
package com.intellij.openapi.util;

public interface Computable<T> {
  T compute();
}
