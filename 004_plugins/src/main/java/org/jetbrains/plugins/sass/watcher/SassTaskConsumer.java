/*
 * Sets up SassScssTaskConsumerBase for the SASS file type, with the program name "sass.bat" on
 * Windows and "sass" elsewhere, plus a description string.
 */
package org.jetbrains.plugins.sass.watcher;

import com.intellij.openapi.util.SystemInfo;

import org.jetbrains.plugins.sass.SASSFileType;
import org.jetbrains.plugins.scss.watcher.SassScssTaskConsumerBase;

public class SassTaskConsumer extends SassScssTaskConsumerBase {
  public SassTaskConsumer() {
    super(SASSFileType.SASS, SystemInfo.isWindows ? "sass.bat" : "sass", "Compiles .sass files into .css files");
  }
}
