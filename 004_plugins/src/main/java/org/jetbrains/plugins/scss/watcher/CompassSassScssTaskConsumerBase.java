/*
 * Offers a file watcher task that runs compass with the argument compile, for Sass or SCSS files
 * lying below a folder that holds a config.rb. isAvailable and additionalConfiguration both depend
 * on findConfig, which climbs upward from the file's parent. additionalConfiguration then makes
 * the folder of config.rb the working directory and moves the output under the css_dir read from
 * it.
 */
package org.jetbrains.plugins.scss.watcher;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.psi.PsiFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File watcher setup for Compass projects of Sass or SCSS files: runs the compass executable.
 */
public class CompassSassScssTaskConsumerBase extends SassScssTaskConsumerBase {
  private static final String CONFIG_FILE_NAME = "config.rb";
  /**
   * Matches a css_dir assignment at the start of any line, in single or double quotes; group 1 is
   * the folder, so css_dir = "public/css" gives public/css.
   */
  private static final Pattern CSS_DIR = Pattern.compile("^\\s*css_dir\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.MULTILINE);

  public CompassSassScssTaskConsumerBase(LanguageFileType fileType) {
    // On Windows the program is compass.bat, elsewhere compass.
    super(fileType, SystemInfo.isWindows ? "compass.bat" : "compass", "Compiles files of a Compass project into .css files");
  }

  /** Only files of a Compass project: a folder above the file holds its config.rb. */
  @Override
  public boolean isAvailable(@NotNull VirtualFile file) {
    return super.isAvailable(file) && findConfig(file) != null;
  }

  @NotNull
  @Override
  public TaskOptions getOptionsTemplate() {
    final TaskOptions options = super.getOptionsTemplate();
    options.setName("Compass " + getFileType().getLanguage().getDisplayName());
    options.setArguments("compile");
    return options;
  }

  /** Compass runs in the project's folder and writes the .css files to its css_dir ("stylesheets" unless config.rb says otherwise). */
  @Override
  public void additionalConfiguration(@NotNull Project project, @Nullable PsiFile file, @NotNull TaskOptions options) {
    super.additionalConfiguration(project, file, options);
    // With no PsiFile, or no config.rb above it, the options stay as the superclass set them.
    final VirtualFile config = file == null ? null : findConfig(file.getVirtualFile());
    if (config == null) return;
    String cssDir = "stylesheets";
    try {
      // Only the first css_dir match counts; if config.rb cannot be read, the default stylesheets
      // stays.
      final Matcher matcher = CSS_DIR.matcher(new String(config.contentsToByteArray(), StandardCharsets.UTF_8));
      if (matcher.find()) cssDir = matcher.group(1);
    }
    catch (IOException ignored) {
    }
    options.setWorkingDir(config.getParent().getPath());
    // With css_dir public/css, an output of $FileNameWithoutExtension$.css becomes
    // public/css/$FileNameWithoutExtension$.css.
    options.setOutput(cssDir + "/" + options.getOutput());
  }

  @Nullable
  private static VirtualFile findConfig(@Nullable VirtualFile file) {
    // Climbs from the parent folder to the root, so the nearest config.rb wins; a file without a
    // parent gives null.
    for (VirtualFile dir = file == null ? null : file.getParent(); dir != null; dir = dir.getParent()) {
      for (VirtualFile child : dir.getChildren()) {
        // A folder named config.rb does not count.
        if (child.getName().equals(CONFIG_FILE_NAME) && !child.isDirectory()) return child;
      }
    }
    return null;
  }
}
