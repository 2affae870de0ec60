// Stand-in for the host IDE's Clock: the current time in milliseconds.
package com.intellij.openapi.util;

public final class Clock {
  private Clock() {
  }

  public static long getTime() {
    return System.currentTimeMillis();
  }
}
