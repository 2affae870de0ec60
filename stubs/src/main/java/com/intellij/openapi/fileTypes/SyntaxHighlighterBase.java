// Stand-in for the host IDE's SyntaxHighlighterBase: packs colour keys, base key first, leaving out missing ones.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SyntaxHighlighterBase implements SyntaxHighlighter {
  @NotNull
  public static TextAttributesKey[] pack(@Nullable TextAttributesKey base, @Nullable TextAttributesKey key) {
    if (base == null) return key == null ? new TextAttributesKey[0] : new TextAttributesKey[]{key};
    return key == null ? new TextAttributesKey[]{base} : new TextAttributesKey[]{base, key};
  }
}
