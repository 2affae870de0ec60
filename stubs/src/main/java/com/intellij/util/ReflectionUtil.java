// Stand-in for the host IDE's ReflectionUtil: finds the class of a caller on the current stack.
package com.intellij.util;

import java.util.List;
import java.util.stream.Collectors;

public final class ReflectionUtil {
  private ReflectionUtil() {
  }

  /** Frame 0 is the class that calls this method, frame 1 its caller, and so on; null past the stack's end. */
  public static Class<?> findCallerClass(int framesToSkip) {
    List<Class<?>> frames = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
      .walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass).collect(Collectors.toList()));
    int index = framesToSkip + 1;
    return index < frames.size() ? frames.get(index) : null;
  }
}
