// Stand-in for the host IDE's ContentFactory: creates tool window contents.
package com.intellij.ui.content;

import javax.swing.*;

public class ContentFactory {
  private static final ContentFactory ourInstance = new ContentFactory();

  public Content createContent(JComponent component, String displayName, boolean isLockable) {
    return new Content(component, displayName);
  }

  public static class SERVICE {
    public static ContentFactory getInstance() {
      return ourInstance;
    }
  }
}
