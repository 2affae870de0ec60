// Stand-in for the host's file watcher consumer: offers a background task (a program run on save) for files of one type.
package com.intellij.plugins.watcher.config;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public abstract class FileTypeBackgroundTaskConsumer {
  private final LanguageFileType myFileType;

  protected FileTypeBackgroundTaskConsumer(@NotNull LanguageFileType fileType) {
    myFileType = fileType;
  }

  @NotNull
  public LanguageFileType getFileType() {
    return myFileType;
  }

  /** A file of this consumer's type, by its extension. */
  public boolean isAvailable(@NotNull VirtualFile file) {
    return file.getName().endsWith("." + myFileType.getDefaultExtension());
  }

  @NotNull
  public abstract TaskOptions getOptionsTemplate();

  /** Fills in what depends on the project or file when a task is made from the template. */
  public void additionalConfiguration(@NotNull Project project, @Nullable PsiFile file, @NotNull TaskOptions options) {
  }

  /** The full path of the executable found in a folder of the PATH, or the name itself when none holds it. */
  @NotNull
  protected static String findExecutableInPath(@NotNull String name) {
    for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      File file = new File(dir, name);
      if (file.isFile() && file.canExecute()) return file.getPath();
    }
    return name;
  }
}
