/*
 * Runs when a project opens. It first shows a one-time environment warning, then checks the
 * project's default deployment server. If a default server id is set but no such server exists, or
 * the server fails its fast validation, a warning balloon appears whose link opens the deployment
 * settings. The one-time warning is recorded in the application-wide properties so that the
 * decision is made only once.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.ide.BrowserUtil;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.DeploymentNotifier;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurable;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class DeploymentNotificationsComponent implements ProjectComponent {
  /**
   * Set to true once the warning has been shown and to false when the environment does not need
   * it. Either value stops the check from running again.
   */
  @NonNls private static final String WARNING_DISPLAYED_PROPERTY = "DeploymentNotificationsComponent.WarnDisplayed.Java7&Windows7FTPIssue";

  private final Project myProject;

  public DeploymentNotificationsComponent(final Project project) {
    myProject = project;
  }

  @Override
  public void projectOpened() {
    warnAboutWindowsAndJavaBug(myProject);

    final PublishConfig publishConfig = PublishConfig.getInstance(myProject);
    final Pair<String, String> idAndName = publishConfig.getDefaultServerIdAndName();
    final StringBuilder sb = new StringBuilder();
    // The settings page passed to the link handler. It stays 0, so the link always passes page 0.
    int page = 0;
    // With no default server id, nothing is appended and no balloon is shown.
    if (idAndName.first != null) {
      final WebServerConfig serverConfig = WebServersConfigManager.getInstance().findServer(idAndName.first);
      if (serverConfig == null) {
        sb.append(WDBundle.message("default.server.not.exists", idAndName.second));
      } else {
        final String messageString = serverConfig.validateFast();
        if (messageString != null) {
          sb.append(WDBundle.message("default.server.invalid", idAndName.second, messageString));
        }
      }
    }
    // An empty builder means the default server is fine, so no notification is raised.
    if (sb.length() == 0) {
      return;
    }
    sb.append("\n").append(WDBundle.message("review.deployment.config"));
    final int pageToOpen = page;
    NotificationListener listener = new NotificationListener() {
      @Override
      public void hyperlinkUpdate(@NotNull final Notification notification, @NotNull final HyperlinkEvent event) {
        // Only activated links open the settings; other hyperlink events are ignored.
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          DeploymentConfigurable.show(null, false, myProject, pageToOpen);
        }
      }
    };

    DeploymentNotifier.notifyWithBalloon(null, sb.toString(), NotificationType.WARNING, listener, myProject, FileTransferToolWindow.ID_PROVIDER);
  }

  /**
   * Shows the warning at most once, because the check runs only while the property is unset.
   */
  private static void warnAboutWindowsAndJavaBug(final Project project) {
    final PropertiesComponent properties = PropertiesComponent.getInstance();
    if (properties.isValueSet(WARNING_DISPLAYED_PROPERTY)) {
      return;
    }
    final boolean isFixedPresent = SystemInfo.isJavaVersionAtLeast("1.7");
    final boolean isWin7plus = SystemInfo.isWin7OrNewer;
    // The warning applies only when the Java version check passes and the system is Windows 7 or
    // newer.
    if (isFixedPresent && isWin7plus) {
      final String description = WDBundle.message("win.7.and.java.7.firewall.issue.description");
      NotificationListener listener = new NotificationListener() {
        @Override
        public void hyperlinkUpdate(@NotNull final Notification notification, @NotNull final HyperlinkEvent event) {
          if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // The link opens an external issue page in the browser.
            BrowserUtil.browse("https://youtrack.jetbrains.com/issue/WI-17206");
          }
        }
      };
      DeploymentNotifier.notifyWithBalloon(null, description, NotificationType.WARNING, listener, project, FileTransferToolWindow.ID_PROVIDER);
      properties.setValue(WARNING_DISPLAYED_PROPERTY, "true");
    } else {
      properties.setValue(WARNING_DISPLAYED_PROPERTY, "false");
    }
  }

  @Override
  public void projectClosed() {
  }

  @Override
  @NotNull
  public String getComponentName() {
    return DeploymentNotificationsComponent.class.getName();
  }

  @Override
  public void initComponent() {
  }

  @Override
  public void disposeComponent() {

  }
}
