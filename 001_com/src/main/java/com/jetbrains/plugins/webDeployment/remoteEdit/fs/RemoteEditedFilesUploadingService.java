/*
 * Per-project service that sends edited remote-file contents to the server through a single shared
 * FileContentQueue. Every upload request pushes its bytes onto the queue. Then, under TASK_LOCK, a
 * new RemoteEditUploadFilesTask is created and queued only when there is no task yet or the
 * previous one has finished. Each task is handed the same myQueue, so a task that is still running
 * works against the queue that later requests push into.
 */
package com.jetbrains.plugins.webDeployment.remoteEdit.fs;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.remoteEdit.FileContentQueue;
import com.jetbrains.plugins.webDeployment.remoteEdit.RemoteEditUploadFilesTask;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class RemoteEditedFilesUploadingService {
  private static final Logger LOG = Logger.getInstance(RemoteEditedFilesUploadingService.class);

  private final Project myProject;
  private final FileContentQueue myQueue = new FileContentQueue();
  /**
   * Guards myTask, so that two concurrent callers cannot both see a missing or finished task and
   * each start one.
   */
  private final Object TASK_LOCK = new Object();
  private RemoteEditUploadFilesTask myTask;

  @NotNull
  public static RemoteEditedFilesUploadingService getInstance(Project project) {
    return ServiceManager.getService(project, RemoteEditedFilesUploadingService.class);
  }

  public RemoteEditedFilesUploadingService(Project project) {
    myProject = project;
  }

  /**
   * Reads the file's current contents before queueing. If the read fails, the error is logged and
   * nothing is queued.
   */
  public void queueUpload(RemoteVirtualFile file) {
    try {
      final byte[] content = file.contentsToByteArray();
      queueUpload(file, content);
    }
    catch (IOException e) {
      LOG.error(e);
    }
  }

  public void queueUpload(@NotNull RemoteVirtualFile file, @NotNull byte[] content) {
    // The push happens outside the lock. Only the check-and-start of the task is serialized.
    myQueue.pushFile(file, content);
    synchronized (TASK_LOCK) {
      // Starts a task only when there is content waiting and no unfinished task. Otherwise the
      // content is left in the queue that the existing task holds.
      if (!myQueue.isEmpty() && (myTask == null || myTask.isFinished())) {
        myTask = new RemoteEditUploadFilesTask(myProject, ConnectionOwnerFactory.createConnectionOwner(myProject),
                                               PublishConfig.getInstance(myProject),
                                               WDBundle.message("remote.edit.uploading.edited.content.of.remote.files"),
                                               myQueue);
        myTask.queue();
      }
    }
  }
}
