// Stand-in for the host IDE's NotificationGroup: a named source of notifications, shown as balloons or on a tool window.
package com.intellij.notification;

import com.intellij.openapi.ui.MessageType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NotificationGroup {
  private final String myId;

  private NotificationGroup(String id) {
    myId = id;
  }

  public static NotificationGroup balloonGroup(@NotNull String id) {
    return new NotificationGroup(id);
  }

  /**
   * The tool window id is ignored here, as is logByDefault below; in the IDE they tie the group's
   * notifications to that tool window and decide whether they are logged.
   */
  public static NotificationGroup toolWindowGroup(@NotNull String id, @NotNull String toolWindowId) {
    return new NotificationGroup(id);
  }

  public static NotificationGroup toolWindowGroup(@NotNull String id, @NotNull String toolWindowId, boolean logByDefault) {
    return new NotificationGroup(id);
  }

  public Notification createNotification(@NotNull String title, @NotNull String content, @NotNull NotificationType type,
                                         @Nullable NotificationListener listener) {
    return new Notification(myId, title, content, type, listener);
  }

  public Notification createNotification(@NotNull String content, @NotNull MessageType type) {
    return new Notification(myId, "", content, type.toNotificationType(), null);
  }
}
