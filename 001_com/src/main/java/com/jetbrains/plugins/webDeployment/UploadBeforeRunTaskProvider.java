/*
 * Provides a before-run step whose task stores a server id, a server name and a list of local
 * paths. configureTask lets the user edit these in a dialog. executeTask resolves the server and
 * the paths, prints a title line to the transfer tool window, then runs a list-based transfer task
 * whose operations come from PublishActionUtil.scanFiles over the resolved roots. It blocks until
 * the transfer ends and returns its outcome, or false when there is no project or the server
 * cannot be found.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.actions.PublishActionUtil;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.UploadBeforeRunTaskDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the before-run step that uploads chosen local roots to a server before a run.
 */
public class UploadBeforeRunTaskProvider extends BeforeRunTaskProvider<UploadBeforeRunTask> {
  /**
   * getId returns this key, so every task this provider creates or configures is identified by the
   * same key.
   */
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
    // Returns true only when the user confirms the dialog, which edits the given task directly.
    return new UploadBeforeRunTaskDialog(project, task).showAndGet();
  }

  /**
   * Uploads the task's roots to its server and waits for the upload to end.
   */
  @Override
  public boolean executeTask(@NotNull DataContext context, @NotNull UploadBeforeRunTask task) {
    final Project project = CommonDataKeys.PROJECT.getData(context);
    if (project == null) return false;
    // The server is looked up by id on every run, so a server deleted after configuring is
    // reported here instead of failing inside the transfer.
    final WebServerConfig server = WebServersConfigManager.getInstance().findServer(task.getServerId());
    if (server == null) {
      // An empty stored name means no server was ever chosen; a non-empty one means the named
      // server no longer exists.
      final String message = StringUtil.isEmpty(task.getServerName()) ? WDBundle.message("server.is.not.specified")
                                                                      : WDBundle.message("server.not.exists", task.getServerName());
      // invokeAndWait shows the dialog on the event dispatch thread and blocks until it closes, so
      // false is returned only after the user has seen the message.
      ApplicationManager.getApplication().invokeAndWait(new Runnable() {
        @Override
        public void run() {
          Messages.showErrorDialog(project, message, getName());
        }
      }, ModalityState.defaultModalityState());
      return false;
    }
    final List<VirtualFile> roots = new ArrayList<VirtualFile>();
    for (String path : task.getRoots()) {
      final VirtualFile root = LocalFileSystem.getInstance().findFileByPath(path);
      // Paths that no longer resolve are skipped silently; if none resolve, the scan gets an empty
      // list of roots.
      if (root != null) roots.add(root);
    }
    final PublishConfig config = PublishConfig.getInstance(project);
    final String title = WDBundle.message("upload.to", server.getName());
    final TransferTask transferTask = new TransferTask.ListBased(project, true, config, server, title, true, false, true,
                                                                 ProjectDeploymentRevisionTracker.getInstance(project)) {
      @Override
      protected ResultWithErrors buildOperationsList(ExecutionContext context) throws FileSystemException {
        return PublishActionUtil.scanFiles(context, roots);
      }
    };
    FileTransferToolWindow.printWithTimestamp(project, server, title, ConsoleViewContentType.SYSTEM_OUTPUT, config.getTraceLevel());
    // The anonymous Runnable can only capture a final local, so the outcome is passed back through
    // a Ref; it starts as false and stays false if the runnable never sets it.
    final Ref<Boolean> result = new Ref<Boolean>(false);
    // Runs the runnable under a cancellable modal progress and returns only when it has finished,
    // so result holds the transfer outcome by the time it is read below.
    ProgressManager.getInstance().runProcessWithProgressSynchronously(
      new Runnable() {
        @Override
        public void run() {
          result.set(transferTask.doRun(ProgressManager.getInstance().getProgressIndicator()));
        }
      }, title, true, project);
    return result.get();
  }
}
