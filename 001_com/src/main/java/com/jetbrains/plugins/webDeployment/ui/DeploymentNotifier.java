/*
 * Shows web-deployment notifications either as ordinary balloons or through a notification group
 * tied to a tool window. When a provider is given, notifyWithBalloon looks up that provider's tool
 * window by id. If there is no provider, or no window is registered under that id, it falls back
 * to the shared balloon group. Otherwise it posts through the provider's own group, deferred by
 * the tool window manager. A null title becomes an empty string on both paths.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.jetbrains.plugins.webDeployment.WDBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeploymentNotifier {

  /**
   * Used both as the id of the shared balloon group and as the prefix of every provider's group
   * id.
   */
  private static final String WEB_DEPLOYMENT_BALLOON_GROUP = WDBundle.message("web.deployment.balloon.group.id");

  private static final NotificationGroup BALLOON_GROUP = NotificationGroup.balloonGroup(WEB_DEPLOYMENT_BALLOON_GROUP);

  private DeploymentNotifier() {
  }

  public static void notifyWithBalloon(final @Nullable String title,
                                       final String message,
                                       final NotificationType messageType,
                                       final @Nullable NotificationListener listener,
                                       final Project project,
                                       final @Nullable ToolWindowIdProvider toolWindowIdProvider) {
    ToolWindow toolWindow = null;
    if (toolWindowIdProvider != null) {
      final ToolWindowManager mgr = ToolWindowManager.getInstance(project);
      toolWindow = mgr.getToolWindow(toolWindowIdProvider.getId());
    }
    // Null here means either no provider was passed or the window is not registered yet; both
    // cases fall back to the plain balloon.
    if (toolWindow == null) {
      BALLOON_GROUP.createNotification(StringUtil.notNullize(title), message, messageType, listener).notify(project);
    }
    else {
      // The provider cannot be null on this branch, because toolWindow is only assigned inside the
      // provider check above.
      ToolWindowManager.getInstance(project).invokeLater(new Runnable() {
        @Override
        public void run() {
          toolWindowIdProvider.getGroup().createNotification(StringUtil.notNullize(title), message, messageType, listener)
            .notify(project);
        }
      });
    }
  }

  public static class ToolWindowIdProvider {
    private final NotificationGroup myGroup;
    private final @NotNull String myId;

    public ToolWindowIdProvider(final @NotNull String toolWindowId) {
      myId = toolWindowId;
      // Each provider gets its own group, with the id built as the balloon group id plus ": " plus
      // the tool window id; for "File Transfer" that gives "<balloon id>: File Transfer".
      myGroup = NotificationGroup.toolWindowGroup(WEB_DEPLOYMENT_BALLOON_GROUP + ": " + toolWindowId, toolWindowId, false);
    }

    @NotNull
    public String getId() {
      return myId;
    }

    public NotificationGroup getGroup() {
      return myGroup;
    }
  }
}
