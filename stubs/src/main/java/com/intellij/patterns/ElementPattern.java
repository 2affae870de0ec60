// Stand-in for the host IDE's ElementPattern: a condition on an object (a PSI element, a string).
package com.intellij.patterns;

import org.jetbrains.annotations.Nullable;

public interface ElementPattern<T> {
  boolean accepts(@Nullable Object o);
}
