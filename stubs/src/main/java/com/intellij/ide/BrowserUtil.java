// Stand-in for the host IDE's BrowserUtil: opens a URL in the system browser.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class BrowserUtil {
  public static void browse(@NotNull String url) {
    try {
      Desktop.getDesktop().browse(URI.create(url));
    }
    catch (IOException | UnsupportedOperationException e) {
      throw new RuntimeException("Cannot open " + url + " in a browser", e);
    }
  }
}
