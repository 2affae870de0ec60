package org.jetbrains.v8;

import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Features that depend on the V8 version. An unknown (null) version supports none of them.
 */
public final class V8VersionFeatures {
  private V8VersionFeatures() {
  }

  public static boolean isRegExpBreakpointSupported(@Nullable String version) {
    return isAtLeast(version, "3.6.1");
  }

  /**
   * Whether the "running" flag of a response tells the VM state reliably.
   */
  public static boolean isRunningAccurate(@Nullable String version) {
    return isAtLeast(version, "3.1");
  }

  public static boolean isRestartFrameSupported(@Nullable String version) {
    return isAtLeast(version, "3.12");
  }

  private static boolean isAtLeast(@Nullable String version, String minimum) {
    // compareVersionNumbers compares the dotted parts as numbers, so "3.12" counts as at least
    // "3.6.1". A null version never passes any check.
    return version != null && StringUtil.compareVersionNumbers(version, minimum) >= 0;
  }
}
