/*
 * Supplies the file-watcher task template for compiling a Sass-family file to CSS with an external
 * command-line compiler. The constructor fixes the file type, executable name and description.
 * getOptionsTemplate builds default options from these, and additionalConfiguration fills in the
 * program when a task is configured.
 */
package org.jetbrains.plugins.scss.watcher;

import com.intellij.ide.macro.FileDirMacro;
import com.intellij.ide.macro.FileNameMacro;
import com.intellij.ide.macro.FileNameWithoutExtension;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.config.FileTypeBackgroundTaskConsumer;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.psi.PsiBundle;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SassScssTaskConsumerBase extends FileTypeBackgroundTaskConsumer {
  private final String myDisplayName;
  private final String myExecutableName;
  private final String myDescription;

  public SassScssTaskConsumerBase(LanguageFileType fileType,
                                  String executableName,
                                  String description) {
    super(fileType);
    myDisplayName = fileType.getLanguage().getDisplayName();
    myExecutableName = executableName;
    myDescription = description;
  }

  @Override
  public boolean isAvailable(@NotNull VirtualFile file) {
    // Files whose name starts with an underscore get no task, even if the file type matches.
    return super.isAvailable(file) && !file.getName().startsWith("_");
  }

  @NotNull
  @Override
  public TaskOptions getOptionsTemplate() {
    final TaskOptions options = new TaskOptions();

    options.setName(myDisplayName);
    options.setDescription(myDescription);

    options.setFileExtension(getFileType().getDefaultExtension());
    options.setScopeName(PsiBundle.message("psi.search.scope.project"));

    // This builds an input:output pair of IDE macros, so for a file main.scss the compiler
    // receives main.scss:main.css after --update.
    final String file2css = "$" + new FileNameMacro().getName() + "$" + ":" + "$" + new FileNameWithoutExtension().getName() + "$.css";
    options.setArguments("--no-cache --update " + file2css);
    options.setOutput("$" + new FileNameWithoutExtension().getName() + "$.css");
    options.setWorkingDir("$" + new FileDirMacro().getName() + "$");

    return options;
  }

  @Override
  public void additionalConfiguration(@NotNull Project project, @Nullable PsiFile file, @NotNull TaskOptions options) {
    super.additionalConfiguration(project, file, options);
    // The program comes from findExecutableInPath with the constructor's executable name and is
    // set after the base configuration runs.
    options.setProgram(findExecutableInPath(myExecutableName));
  }
}
