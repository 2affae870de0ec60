package org.jetbrains.plugins.scss.watcher;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.plugins.watcher.model.TaskOptions;

import org.jetbrains.annotations.NotNull;

/**
 * File watcher setup for Compass projects of Sass or SCSS files: runs the compass executable.
 */
public class CompassSassScssTaskConsumerBase extends SassScssTaskConsumerBase {
  public CompassSassScssTaskConsumerBase(LanguageFileType fileType) {
    super(fileType, SystemInfo.isWindows ? "compass.bat" : "compass", "Compiles files of a Compass project into .css files");
  }

  @NotNull
  @Override
  public TaskOptions getOptionsTemplate() {
    throw new UnsupportedOperationException("SASS-3");
  }
}
