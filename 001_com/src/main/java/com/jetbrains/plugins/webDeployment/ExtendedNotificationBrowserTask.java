/*
 * A server browser task that shows its problems as dialogs instead of balloons while it runs in a
 * modal context. Each dialog is posted to the UI thread with invokeLater, is parented to the given
 * component and uses the given error title for both errors and warnings. All other construction
 * arguments go unchanged to ServerBrowserTask. Outside a modal context every message goes to the
 * inherited balloon display.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ExtendedNotificationBrowserTask extends ServerBrowserTask {

  private final boolean myIsModalContext;
  private final Component myComponent;
  private final String myErrorTitle;

  protected ExtendedNotificationBrowserTask(@Nullable final Project project,
                                            @NotNull final ConnectionOwner connectionOwner,
                                            final PublishConfig publishConfig,
                                            final WebServerConfig server,
                                            final String title,
                                            final boolean isModalContext,
                                            final Component component,
                                            final String errorTitle,
                                            @NotNull final DeploymentRevisionTracker revisionTracker,
                                            final boolean serverSideModification,
                                            final boolean silent) {
    super(project, connectionOwner, publishConfig, server, title, revisionTracker, serverSideModification, silent);
    myIsModalContext = isModalContext;
    myComponent = component;
    myErrorTitle = errorTitle;
  }

  @Override
  protected void showBalloon(final MessageType type, final String text, final boolean isSummary) {
    // In a modal context only ERROR and WARNING produce output; other message types are dropped,
    // and isSummary is not used.
    if (myIsModalContext) {
      if (type == MessageType.ERROR) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            Messages.showErrorDialog(myComponent, text, myErrorTitle);
          }
        });
      } else if (type == MessageType.WARNING) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            Messages.showWarningDialog(myComponent, text, myErrorTitle);
          }
        });
      }
    } else {
      super.showBalloon(type, text, isSummary);
    }
  }
}
