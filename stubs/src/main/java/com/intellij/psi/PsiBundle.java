// Stand-in for the host IDE's PsiBundle: plain English texts from messages/PsiBundle.properties.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class PsiBundle {
  private static final ResourceBundle ourBundle = ResourceBundle.getBundle("messages.PsiBundle");

  @NotNull
  public static String message(@NotNull String key, @NotNull Object... params) {
    return MessageFormat.format(ourBundle.getString(key), params);
  }
}
