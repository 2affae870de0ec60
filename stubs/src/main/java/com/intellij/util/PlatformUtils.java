// Stand-in for the host IDE's PlatformUtils: which product edition runs, from the system property "platform.prefix" (default "Idea").
package com.intellij.util;

public final class PlatformUtils {
  private PlatformUtils() {
  }

  private static String getPlatformPrefix() {
    // The IDE reads the property "idea.platform.prefix" instead.
    return System.getProperty("platform.prefix", "Idea");
  }

  public static boolean isIdeaUltimate() {
    return "Idea".equals(getPlatformPrefix());
  }

  public static boolean isWebStorm() {
    return "WebStorm".equals(getPlatformPrefix());
  }

  public static boolean isPhpStorm() {
    return "PhpStorm".equals(getPlatformPrefix());
  }
}
