// Stand-in for the host IDE's StringPattern: conditions on a string.
package com.intellij.patterns;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.function.Predicate;

public class StringPattern implements ElementPattern<String> {
  private final Predicate<String> myCondition;

  StringPattern(@NotNull Predicate<String> condition) {
    myCondition = condition;
  }

  @Override
  public boolean accepts(Object o) {
    return o instanceof String && myCondition.test((String)o);
  }

  @NotNull
  public StringPattern oneOf(@NotNull String... values) {
    return new StringPattern(myCondition.and(Arrays.asList(values)::contains));
  }

  @NotNull
  public StringPattern contains(@NotNull String part) {
    return new StringPattern(myCondition.and(s -> s.contains(part)));
  }

  @NotNull
  public StringPattern endsWith(@NotNull String suffix) {
    return new StringPattern(myCondition.and(s -> s.endsWith(suffix)));
  }
}
