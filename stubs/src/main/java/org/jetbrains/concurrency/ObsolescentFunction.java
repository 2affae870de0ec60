// Stand-in for the host debugger's ObsolescentFunction: a function whose result is no longer wanted once obsolete.
package org.jetbrains.concurrency;

import com.intellij.util.Function;

public interface ObsolescentFunction<PARAM, RESULT> extends Function<PARAM, RESULT> {
  boolean isObsolete();
}
