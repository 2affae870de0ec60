// Stand-in for the host IDE's CodeStyleSettings: indent sizes and each language's own settings object.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

public class CodeStyleSettings {
  public int INDENT_SIZE = 2;
  public int CONTINUATION_INDENT_SIZE = 4;
  private final Map<Class<?>, Object> myCustomSettings = new HashMap<>();

  /** The settings object of the class, made with its no-argument constructor on first use. */
  @NotNull
  public <T> T getCustomSettings(@NotNull Class<T> type) {
    return type.cast(myCustomSettings.computeIfAbsent(type, key -> {
      try {
        return key.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }));
  }
}
