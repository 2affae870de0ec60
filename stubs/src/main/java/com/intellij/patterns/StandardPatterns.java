// Stand-in for the host IDE's StandardPatterns: string patterns and the combinators or/not.
package com.intellij.patterns;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public class StandardPatterns {
  @NotNull
  public static StringPattern string() {
    return new StringPattern(s -> true);
  }

  @NotNull
  @SafeVarargs
  public static <T> ElementPattern<T> or(@NotNull ElementPattern<? extends T>... patterns) {
    return o -> Arrays.stream(patterns).anyMatch(pattern -> pattern.accepts(o));
  }

  @NotNull
  public static <T> ElementPattern<T> not(@NotNull ElementPattern<T> pattern) {
    return o -> !pattern.accepts(o);
  }
}
