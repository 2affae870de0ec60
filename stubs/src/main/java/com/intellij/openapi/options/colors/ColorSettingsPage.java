// Stand-in for the host IDE's ColorSettingsPage: a page listing a language's colour settings over a highlighted demo text.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Map;

public interface ColorSettingsPage {
  @Nullable
  Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap();

  @NotNull
  String getDisplayName();

  @Nullable
  Icon getIcon();

  @NotNull
  AttributesDescriptor[] getAttributeDescriptors();

  @NotNull
  ColorDescriptor[] getColorDescriptors();

  @NotNull
  SyntaxHighlighter getHighlighter();

  @NotNull
  String getDemoText();
}
