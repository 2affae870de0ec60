// Stand-in for the host IDE's MessageType: the kind of a balloon or notification message.
package com.intellij.openapi.ui;

import com.intellij.notification.NotificationType;

public final class MessageType {
  public static final MessageType INFO = new MessageType("Info");
  public static final MessageType WARNING = new MessageType("Warning");
  public static final MessageType ERROR = new MessageType("Error");

  private final String myName;

  private MessageType(String name) {
    myName = name;
  }

  public NotificationType toNotificationType() {
    return this == ERROR ? NotificationType.ERROR : this == WARNING ? NotificationType.WARNING : NotificationType.INFORMATION;
  }

  @Override
  public String toString() {
    return myName;
  }
}
