// Stand-in for the host IDE's CommonBundle: plain English texts from messages/CommonBundle.properties.
package com.intellij;

import java.util.ResourceBundle;

public class CommonBundle {
  private static final ResourceBundle ourBundle = ResourceBundle.getBundle("messages.CommonBundle");

  public static String getOkButtonText() {
    return ourBundle.getString("button.ok");
  }

  public static String getCancelButtonText() {
    return ourBundle.getString("button.cancel");
  }
}
