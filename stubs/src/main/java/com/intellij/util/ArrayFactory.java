// Stand-in for the host IDE's ArrayFactory: creates arrays of one element type.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public interface ArrayFactory<T> {
  @NotNull
  T[] create(int count);
}
