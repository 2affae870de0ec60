// Stand-in for the host IDE's ObjectUtils: a checked cast.
package com.intellij.util;

import org.jetbrains.annotations.Nullable;

public final class ObjectUtils {
  private ObjectUtils() {
  }

  @Nullable
  public static <T> T tryCast(@Nullable Object obj, Class<T> clazz) {
    return clazz.isInstance(obj) ? clazz.cast(obj) : null;
  }

  @Nullable
  public static <T> T chooseNotNull(@Nullable T first, @Nullable T second) {
    return first != null ? first : second;
  }
}
