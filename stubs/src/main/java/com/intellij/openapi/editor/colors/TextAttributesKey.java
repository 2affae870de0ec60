// Stand-in for the host IDE's TextAttributesKey: the name of a colour setting.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;

public final class TextAttributesKey {
  private final String myExternalName;

  private TextAttributesKey(String externalName) {
    myExternalName = externalName;
  }

  /**
   * A new key each call here; the IDE keeps one key per name.
   */
  @NotNull
  public static TextAttributesKey createTextAttributesKey(@NotNull String externalName) {
    return new TextAttributesKey(externalName);
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}
