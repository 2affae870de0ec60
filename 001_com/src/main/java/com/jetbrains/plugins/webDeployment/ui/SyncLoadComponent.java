/*
 * Queues synchronization transfers and skip messages, and runs them in one background TransferTask
 * at a time. offerTransferOperation and reportSkipping append to a shared queue under this
 * object's lock and start a task when none is running. The task polls the queue until it is empty,
 * printing skip messages and returning operations. A non-null myToServerProgressIndicator marks a
 * running task. Clearing it in run's finally block, then calling ensureTaskRunning, picks up
 * anything queued too late for the last poll.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Trinity;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;

public class SyncLoadComponent {
  @NotNull
  private final Project myProject;
  private PublishConfig myPublishConfig;
  private WebServerConfig myServer;

  /**
   * Each entry is either an operation with its server-side flag and a null message, or a skip
   * message with a null operation and flag; guarded by this object's monitor.
   */
  private final LinkedList<Trinity<TransferOperation, Boolean, String>> myToServerQueue;
  /**
   * Non-null while a task's run is active; set and cleared only inside run.
   */
  private ProgressIndicator myToServerProgressIndicator;

  public SyncLoadComponent(@NotNull final Project project, final PublishConfig publishConfig, final WebServerConfig webServerConfig) {
    myToServerQueue = new LinkedList<Trinity<TransferOperation, Boolean, String>>();
    myPublishConfig = publishConfig;
    myServer = webServerConfig;
    myProject = project;
  }

  /**
   * Adding while a task runs does not start a second one; the running task polls the new entry, or
   * the follow-up task started in its finally block does.
   */
  public synchronized void offerTransferOperation(final TransferOperation operation, final boolean isServerSideModification) {
    myToServerQueue.offer(new Trinity<TransferOperation, Boolean, String>(operation, isServerSideModification, null));
    ensureTaskRunning();
  }

  public synchronized void reportSkipping(@NotNull final String message) {
    myToServerQueue.offer(new Trinity<TransferOperation, Boolean, String>(null, null, message));
    ensureTaskRunning();
  }

  /**
   * Called with the lock held. The check runs before any task has set the indicator, so several
   * tasks may be queued; a later one returns at once from run if an earlier one is still active.
   */
  private void ensureTaskRunning() {
    if (myToServerQueue.isEmpty() || myToServerProgressIndicator != null) return;

    final String title = WDBundle.message("synchronization.task.title");
    FileTransferToolWindow.printWithTimestamp(myProject, myServer, title, ConsoleViewContentType.SYSTEM_OUTPUT,
                                              myPublishConfig.getTraceLevel());

    new TransferTask(myProject, ConnectionOwnerFactory.createConnectionOwner(myProject), false, myPublishConfig, myServer,
                     title, false, true, true, ProjectDeploymentRevisionTracker.getInstance(myProject)) {
      // Counts operations handed out by getNextOperation, for the step numbers reported below.
      private int myProcessed = 0;
      // Server-side flag of the operation most recently returned by getNextOperation.
      private boolean myCurrentIsServerSideModification;

      @Override
      protected boolean isServerSideModification() {
        synchronized (SyncLoadComponent.this) {
          return myCurrentIsServerSideModification;
        }
      }

      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        ArrayList<Trinity<TransferOperation, Boolean, String>> operations;
        synchronized (SyncLoadComponent.this) {
          // Another task already owns the queue, so this one ends without transferring anything.
          if (myToServerProgressIndicator != null) return;
          myToServerProgressIndicator = indicator;
          // Snapshot of the entries present at start, used in finally to remove any of them that
          // were not polled.
          operations = new ArrayList<Trinity<TransferOperation, Boolean, String>>(myToServerQueue);
        }

        try {
          doRun(indicator);
        } finally {
          synchronized (SyncLoadComponent.this) {
            // Clearing the indicator lets a new task start for entries queued after the last poll.
            final Set<Trinity<TransferOperation, Boolean, String>> started =
              Collections.newSetFromMap(new IdentityHashMap<Trinity<TransferOperation, Boolean, String>, Boolean>());
            started.addAll(operations);
            for (Iterator<Trinity<TransferOperation, Boolean, String>> it = myToServerQueue.iterator(); it.hasNext(); ) {
              if (started.contains(it.next())) it.remove();
            }
            myToServerProgressIndicator = null;
            ensureTaskRunning();
          }
        }
      }

      @Override
      protected boolean isMultipleOperations() {
        return true;
      }

      @Override
      protected boolean prepareOperations(ExecutionContext context) throws FileSystemException {
        synchronized (SyncLoadComponent.this) {
          for (Trinity<TransferOperation, Boolean, String> pair : myToServerQueue) {
            // Only skip messages carry a third component; each one adds once to the excluded count
            // in the details.
            if (pair.getThird() != null) {
              context.incCounter("transfer.details.excluded");
            }
          }
        }
        return true;
      }

      @Override
      protected TransferOperation getNextOperation() {
        synchronized (SyncLoadComponent.this) {
          while (true) {
            // Skip messages met on the way are printed and consumed in queue order; null is
            // returned once the queue is empty.
            final Trinity<TransferOperation, Boolean, String> info = myToServerQueue.poll();
            if (info == null) return null;
            if (info.getFirst() != null) {
              ++ myProcessed;
              // Recorded for isServerSideModification, which then reports on the operation just
              // returned.
              myCurrentIsServerSideModification = info.getSecond();
              return info.getFirst();
            } else {
              print(info.getThird(), ConsoleViewContentType.NORMAL_OUTPUT);
            }
          }
        }
      }

      @Override
      protected int getDoneStepsNumber() {
        synchronized (SyncLoadComponent.this) {
          // not exact, but for now only sync use this, and doneProgress is not reflect in indicators, only use for details reporting
          return myProcessed - 1;
        }
      }

      @Override
      protected int getTotalStepsNumber() {
        synchronized (SyncLoadComponent.this) {
          // Operations already handed out plus entries still queued, skip messages included; for
          // example, 3 processed and 2 queued give 5.
          return myProcessed + myToServerQueue.size();
        }
      }

      @Override
      protected void assertAllExecuted(int totalKnownSteps, int failedCount) {
      }

      @Override
      protected void showBalloon(MessageType type, String text, boolean isSummary) {
        // Summary balloons appear unless they are INFO, and other balloons appear only for ERROR;
        // for example, an INFO summary and a WARNING for a single item are both suppressed.
        if (isSummary ? type != MessageType.INFO : type == MessageType.ERROR) {
          super.showBalloon(type, text, isSummary);
        }
      }
    }.queue();
  }
}
