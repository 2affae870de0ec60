// Stand-in for the host IDE's TextAttributesKey: the name of a colour setting, with the key it falls back to.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextAttributesKey {
  private final String myExternalName;
  private final TextAttributesKey myFallbackAttributeKey;

  private TextAttributesKey(String externalName, TextAttributesKey fallbackAttributeKey) {
    myExternalName = externalName;
    myFallbackAttributeKey = fallbackAttributeKey;
  }

  @NotNull
  public static TextAttributesKey createTextAttributesKey(@NotNull String externalName) {
    return new TextAttributesKey(externalName, null);
  }

  @NotNull
  public static TextAttributesKey createTextAttributesKey(@NotNull String externalName, @Nullable TextAttributesKey fallbackAttributeKey) {
    return new TextAttributesKey(externalName, fallbackAttributeKey);
  }

  @NotNull
  public String getExternalName() {
    return myExternalName;
  }

  @Nullable
  public TextAttributesKey getFallbackAttributeKey() {
    return myFallbackAttributeKey;
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}
