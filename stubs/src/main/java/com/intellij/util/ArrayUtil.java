// Stand-in for the host IDE's ArrayUtil: small array helpers.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

public final class ArrayUtil {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  private ArrayUtil() {
  }

  @NotNull
  public static <T> T[] mergeArrays(@NotNull T[] a1, @NotNull T[] a2) {
    T[] result = Arrays.copyOf(a1, a1.length + a2.length);
    System.arraycopy(a2, 0, result, a1.length, a2.length);
    return result;
  }

  @NotNull
  public static <T> T[] mergeArrayAndCollection(@NotNull T[] array, @NotNull Collection<? extends T> collection, @NotNull ArrayFactory<T> factory) {
    T[] result = factory.create(array.length + collection.size());
    System.arraycopy(array, 0, result, 0, array.length);
    int i = array.length;
    for (T t : collection) result[i++] = t;
    return result;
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
