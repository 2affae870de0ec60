/*
 * Configures the SCSS watcher to run the scss command, using scss.bat on Windows, with a fixed
 * description.
 */
package org.jetbrains.plugins.scss.watcher;

import com.intellij.openapi.util.SystemInfo;

import org.jetbrains.plugins.scss.SCSSFileType;

public class ScssTaskConsumer extends SassScssTaskConsumerBase {

  public ScssTaskConsumer() {
    super(SCSSFileType.SCSS, SystemInfo.isWindows ? "scss.bat" : "scss", "Compiles .scss files into .css files");
  }
}
