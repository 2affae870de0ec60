// Stand-in for the host IDE's SimpleDiffRequest: two contents with their titles and a window title.
package com.intellij.diff.requests;

import com.intellij.diff.contents.DiffContent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives its contents and titles as arrays, where IntelliJ's request gives lists.
 */
public class SimpleDiffRequest {
  private final String myTitle;
  private final DiffContent[] myContents;
  private final String[] myContentTitles;

  public SimpleDiffRequest(@Nullable String title, @NotNull DiffContent content1, @NotNull DiffContent content2,
                           @Nullable String title1, @Nullable String title2) {
    myTitle = title;
    myContents = new DiffContent[]{content1, content2};
    myContentTitles = new String[]{title1, title2};
  }

  @Nullable
  public String getTitle() {
    return myTitle;
  }

  @NotNull
  public DiffContent[] getContents() {
    return myContents;
  }

  @NotNull
  public String[] getContentTitles() {
    return myContentTitles;
  }
}
