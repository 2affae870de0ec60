/*
 * Base for tasks started from the server browser. They anchor balloons to the server browser tool
 * window instead of the file transfer one, and they can be made silent. A silent task prints
 * nothing to the console, and no task of this kind shows information balloons, while other balloon
 * types still reach the base class.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.DeploymentNotifier;
import com.jetbrains.plugins.webDeployment.ui.WebServerToolWindowFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ServerBrowserTask extends TransferTask.ListBased {
  private final boolean mySilent;

  protected ServerBrowserTask(@Nullable Project project,
                              @NotNull final ConnectionOwner connectionOwner,
                              PublishConfig config,
                              WebServerConfig server,
                              String title,
                              @NotNull final DeploymentRevisionTracker revisionTracker) {
    // Defaults to a task that modifies the server's file tree and runs silently.
    this(project, connectionOwner, config, server, title, revisionTracker, true, true);
  }
  /**
   * @param title           used for Backgroundable
   * @param serverSideModification true if task is to modify file tree on the server
   * @param isSilent          whether task changes must/can be reported in Server Tree only. In particular, see #showBalloon().
   */
  protected ServerBrowserTask(@Nullable Project project,
                              @NotNull final ConnectionOwner connectionOwner,
                              PublishConfig config,
                              WebServerConfig server,
                              String title,
                              @NotNull final DeploymentRevisionTracker revisionTracker,
                              boolean serverSideModification,
                              boolean isSilent) {
    super(project, connectionOwner, serverSideModification, config, server, title, false, true, true, revisionTracker);
    mySilent = isSilent;
  }

  @Override
  protected DeploymentNotifier.ToolWindowIdProvider getBalloonAnchor() {
    return WebServerToolWindowFactory.SERVER_BROWSER_TOOLWINDOW_ID_PROVIDER;
  }

  protected void print(String text, ConsoleViewContentType err) {
    // When silent, all console output is dropped, including the error and cancellation lines
    // printed by RemoteHostTask.doRun.
    if (! mySilent) {
      super.print(text, err);
    }
  }

  protected void showBalloon(final MessageType errorType, final String text, boolean isSummary) {
    // does not show any information messages
    if (errorType != MessageType.INFO) {
      // The filter depends only on the message type, so even a silent task shows error balloons.
      super.showBalloon(errorType, text, isSummary);
    }
  }
}
