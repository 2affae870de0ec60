// Stand-in for the host IDE's formatting Spacing: the spaces and line breaks allowed between two blocks.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public final class Spacing {
  final int myMinSpaces;
  final int myMaxSpaces;
  final int myMinLineFeeds;
  final boolean myKeepLineBreaks;
  final int myKeepBlankLines;

  private Spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    myMinSpaces = minSpaces;
    myMaxSpaces = maxSpaces;
    myMinLineFeeds = minLineFeeds;
    myKeepLineBreaks = keepLineBreaks;
    myKeepBlankLines = keepBlankLines;
  }

  @NotNull
  public static Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines);
  }
}
