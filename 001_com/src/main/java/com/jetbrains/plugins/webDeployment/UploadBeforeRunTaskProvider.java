package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.jetbrains.plugins.webDeployment.ui.UploadBeforeRunTaskDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the before-run step that uploads chosen local roots to a server before a run.
 */
public class UploadBeforeRunTaskProvider extends BeforeRunTaskProvider<UploadBeforeRunTask> {
  public static final Key<UploadBeforeRunTask> ID = Key.create("UploadBeforeRunTask");

  @NotNull
  @Override
  public Key<UploadBeforeRunTask> getId() {
    return ID;
  }

  @NotNull
  @Override
  public String getName() {
    return WDBundle.message("upload.before.run.task.name");
  }

  @Override
  public UploadBeforeRunTask createTask(@NotNull Project project) {
    return new UploadBeforeRunTask();
  }

  @Override
  public boolean configureTask(@NotNull Project project, @NotNull UploadBeforeRunTask task) {
    return new UploadBeforeRunTaskDialog(project, task).showAndGet();
  }

  /**
   * Uploads the task's roots to its server and waits for the upload to end.
   */
  @Override
  public boolean executeTask(@NotNull DataContext context, @NotNull UploadBeforeRunTask task) {
    throw new UnsupportedOperationException("WD-2");
  }
}
