// Stand-in for the host IDE's IdeBundle: plain English texts from messages/IdeBundle.properties.
package com.intellij.ide;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class IdeBundle {
  private static final ResourceBundle ourBundle = ResourceBundle.getBundle("messages.IdeBundle");

  public static String message(String key, Object... params) {
    String text = ourBundle.getString(key);
    return params.length == 0 ? text : MessageFormat.format(text, params);
  }
}
