// Stand-in for the host IDE's PathManager: config and system folders from -Didea.config.path / -Didea.system.path,
// by default under ~/.standin-host.
package com.intellij.openapi.application;

import java.io.File;

public class PathManager {
  public static String getConfigPath() {
    return System.getProperty("idea.config.path", new File(System.getProperty("user.home"), ".standin-host/config").getPath());
  }

  public static String getSystemPath() {
    return System.getProperty("idea.system.path", new File(System.getProperty("user.home"), ".standin-host/system").getPath());
  }

  public static String getOptionsPath() {
    return getConfigPath() + File.separator + "options";
  }

  public static File getOptionsFile(String fileName) {
    return new File(getOptionsPath(), fileName + ".xml");
  }

  /** Bundled plug-ins folder: -Didea.preinstalled.plugins.path, by default "plugins" under the working folder. */
  public static String getPreInstalledPluginsPath() {
    return System.getProperty("idea.preinstalled.plugins.path", new File("plugins").getAbsolutePath());
  }
}
