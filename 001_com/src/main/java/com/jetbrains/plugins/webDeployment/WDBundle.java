/*
 * Reads texts from the messages.WDBundle resource bundle by key and formats them with optional
 * arguments.
 */
package com.jetbrains.plugins.webDeployment;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class WDBundle {
  @NonNls private static final String BUNDLE = "messages.WDBundle";

  private WDBundle() {
  }

  @NotNull
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
    final String value = ResourceBundle.getBundle(BUNDLE).getString(key);
    // MessageFormat runs only when arguments are given, so a text fetched without arguments is
    // returned exactly as stored.
    return params.length > 0 ? MessageFormat.format(value, params) : value;
  }
}
