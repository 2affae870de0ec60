// Stand-in for the host debugger's AsyncFunction: maps a value to a promise of another.
package org.jetbrains.concurrency;

import org.jetbrains.annotations.NotNull;

public interface AsyncFunction<PARAM, RESULT> {
  @NotNull
  Promise<RESULT> fun(PARAM param);
}
