// Stand-in for the host IDE's UISettings: the user's appearance settings, at their defaults.
package com.intellij.ide.ui;

public class UISettings {
  private static final UISettings ourInstance = new UISettings();

  public boolean CYCLE_SCROLLING = true;
  public boolean SHOW_DIRECTORY_FOR_NON_UNIQUE_FILENAMES = true;

  public static UISettings getInstance() {
    return ourInstance;
  }
}
