package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A validation error message and the name of the field it concerns (null when it concerns none).
 */
public class ErrorMessageAndField extends Pair<String, String> {
  /**
   * The message is the pair's first value and the field name its second. The field name is an
   * identifier, not text for display.
   */
  public ErrorMessageAndField(@NotNull String message, @Nullable @NonNls String field) {
    super(message, field);
  }
}
