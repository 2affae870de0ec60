// Stand-in for the host IDE's ArrayUtil: small array helpers.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class ArrayUtil {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  private ArrayUtil() {
  }

  public static <T> boolean contains(@Nullable T o, T... objects) {
    for (T t : objects) {
      if (Objects.equals(o, t)) return true;
    }
    return false;
  }

  @Nullable
  public static <T> T getFirstElement(@Nullable T[] array) {
    return array == null || array.length == 0 ? null : array[0];
  }

  /** A new array holding the element, then the array's elements. */
  @NotNull
  public static <T> T[] prepend(T element, @NotNull T[] array) {
    T[] result = java.util.Arrays.copyOf(array, array.length + 1);
    System.arraycopy(array, 0, result, 1, array.length);
    result[0] = element;
    return result;
  }
}
