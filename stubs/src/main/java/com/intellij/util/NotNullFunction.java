// Stand-in for the host IDE's NotNullFunction: a Function that never answers null.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public interface NotNullFunction<Param, Result> extends Function<Param, Result> {
  @NotNull
  @Override
  Result fun(Param param);
}
