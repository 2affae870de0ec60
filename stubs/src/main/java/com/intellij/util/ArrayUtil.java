// Stand-in for the host IDE's ArrayUtil: small array helpers.
package com.intellij.util;

import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class ArrayUtil {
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
}
