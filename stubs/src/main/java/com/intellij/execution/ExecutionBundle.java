// Stand-in for the host IDE's ExecutionBundle: plain English texts from messages/ExecutionBundle.properties.
package com.intellij.execution;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ExecutionBundle {
  private static final ResourceBundle ourBundle = ResourceBundle.getBundle("messages.ExecutionBundle");

  public static String message(String key, Object... params) {
    String text = ourBundle.getString(key);
    return params.length == 0 ? text : MessageFormat.format(text, params);
  }
}
