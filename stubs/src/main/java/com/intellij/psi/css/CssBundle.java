// Stand-in for the host IDE's CssBundle: plain English texts from messages/CssBundle.properties.
package com.intellij.psi.css;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class CssBundle {
  private static final ResourceBundle ourBundle = ResourceBundle.getBundle("messages.CssBundle");

  @NotNull
  public static String message(@NotNull String key, @NotNull Object... params) {
    return MessageFormat.format(ourBundle.getString(key), params);
  }
}
