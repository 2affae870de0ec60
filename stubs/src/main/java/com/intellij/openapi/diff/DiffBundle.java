// Stand-in for the host IDE's DiffBundle: the diff dialogs' texts.
package com.intellij.openapi.diff;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.Map;

public class DiffBundle {
  private static final Map<String, String> TEXTS = Map.of(
    "merge.files.dialog.title", "Merge",
    "cancel.visual.merge.dialog.title", "Cancel Merge");

  @NotNull
  public static String message(@NotNull String key, Object... params) {
    String text = TEXTS.get(key);
    if (text == null) throw new IllegalArgumentException("No text for " + key);
    return MessageFormat.format(text, params);
  }
}
