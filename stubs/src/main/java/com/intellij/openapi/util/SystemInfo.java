// Stand-in for the host IDE's SystemInfo: facts about the running OS and JVM.
package com.intellij.openapi.util;

public final class SystemInfo {
  private static final String OS_NAME = System.getProperty("os.name");
  public static final boolean isWindows = OS_NAME.startsWith("Windows");
  public static final boolean isWin7OrNewer = isWindows && compareVersions(System.getProperty("os.version"), "6.1") >= 0;
  public static final boolean isFileSystemCaseSensitive = !isWindows && !OS_NAME.startsWith("Mac");

  private SystemInfo() {
  }

  public static boolean isJavaVersionAtLeast(String version) {
    return compareVersions(String.valueOf(Runtime.version().feature()), version.startsWith("1.") ? version.substring(2) : version) >= 0;
  }

  /** Compares dotted version numbers part by part; text after the leading digits of a part is ignored. */
  private static int compareVersions(String v1, String v2) {
    String[] p1 = v1.split("\\."), p2 = v2.split("\\.");
    for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
      int c = Integer.compare(leadingNumber(p1, i), leadingNumber(p2, i));
      if (c != 0) return c;
    }
    return 0;
  }

  private static int leadingNumber(String[] parts, int i) {
    String digits = i < parts.length ? parts[i].replaceAll("^(\\d*).*", "$1") : "";
    return digits.isEmpty() ? 0 : Integer.parseInt(digits);
  }
}
